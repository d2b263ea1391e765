package net.gardelio.yulewa.interfaces;

/**
 * @文件名 IPopSoftInputListener
 * @描述 自定义软键盘监听器
 */
public interface IPopSoftInputListener {
    /**
     * 软键盘监听部分，弹出软件盘
     * @param hintString 提示词
     * @param listener 编辑结束监听器
     */
    void popUpSoftInput(String hintString, IEditInputBtnListener listener);

    /**
     * 弹下软键盘
     */
    void popDownSoftInput();
}
