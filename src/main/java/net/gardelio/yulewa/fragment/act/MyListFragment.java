/*
 * Acts as the row binder for the generic recycler list base class, for the user's own activities,
 * and shows an empty-state message. handleData parses each page's list payload into ActModel
 * objects. bindChildViewsData fills one item_myact row, including a status badge. OnItemClicked
 * opens ActDetailActivity with the item's id, apply type and status. showNoData checks the base
 * class's current items to choose between setting the message and hiding the text.
 */
package net.gardelio.yulewa.fragment.act;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.socks.library.KLog;

import java.util.List;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.activity.ActDetailActivity;
import net.gardelio.yulewa.adapter.GeneralRecyclerViewHolder;
import net.gardelio.yulewa.base.BaseRecyclerViewFragment;
import net.gardelio.yulewa.model.ActModel;
import net.gardelio.yulewa.model.PageModel;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class MyListFragment extends BaseRecyclerViewFragment<ActModel> {

    @Override
    public void bindChildViewsData(GeneralRecyclerViewHolder mViewHolder, ActModel itemData, int position, ImageOptions imageOptions) {
        ImageView img_poster = mViewHolder.getChildView(R.id.img_poster_myact);
        ImageView img_userhead = mViewHolder.getChildView(R.id.img_userhead_myact);
        TextView tv_nickname = mViewHolder.getChildView(R.id.tv_username_myact);
        TextView tv_actname = mViewHolder.getChildView(R.id.tv_actname_myact);
        TextView tv_applyNumber = mViewHolder.getChildView(R.id.tv_applyNumber_myact);
        TextView tv_applyMaxNumber = mViewHolder.getChildView(R.id.tv_applyMaxNumber_myact);
        TextView tv_actDate = mViewHolder.getChildView(R.id.tv_actDate_myact);
        TextView tv_actTime = mViewHolder.getChildView(R.id.tv_actTime_myact);
        ImageView img_status = mViewHolder.getChildView(R.id.img_status_myact);

        KLog.i("-------"+itemData);
        x.image().bind(img_poster, itemData.getActImg());
        x.image().bind(img_userhead, itemData.getHeardHort());
        tv_nickname.setText(itemData.getSponsor());
        tv_actname.setText(itemData.getActName());
        // A missing apply count shows as 0, so the row reads 0/10 instead of null/10.
        if(itemData.getApplyNum() != null)
            tv_applyNumber.setText(itemData.getApplyNum());
        else
            tv_applyNumber.setText("0");
        tv_applyMaxNumber.setText("/" + itemData.getMaxApply());
        tv_actDate.setText(itemData.getDate());
        tv_actTime.setText(itemData.getStime() + "-" + itemData.getEtime());

        /*
                 * 状态 0审核中  4已结束，其余不显示标记
                 */
        int status = itemData.getStatus();
        // Because the id starts at 0, any status other than 0 or 4 calls setImageResource(0),
        // which clears a badge left over from a recycled row.
        int imgageId = 0;
        switch(status)
        {
            case 0: imgageId = R.mipmap.img_audit; break;
            case 4: imgageId = R.mipmap.img_guoqi; break;
            default:break;
        }
        img_status.setImageResource(imgageId);
    }

    @Override
    public void OnItemClicked(ActModel itemData, int position) {
        // A null item is ignored rather than opening the detail screen.
        if(itemData != null)
        {
            String actid = itemData.getId();
            Intent intent = new Intent(getActivity(),ActDetailActivity.class);
            // applyType must be a numeric string; anything else throws NumberFormatException
            // before startActivity.
            intent.putExtra("applyType",Integer.parseInt(itemData.getApplyType()));
            intent.putExtra("actId",actid);
            intent.putExtra("status",itemData.getStatus());
            startActivity(intent);
        }
    }

    @Override
    public List<ActModel> handleData(PageModel<String> mPageModel) {
        // getList() is concatenated into a string and parsed as a JSON array of ActModel, so the
        // payload must be array-shaped JSON text.
        return JSON.parseArray(mPageModel.getList() + "", ActModel.class);
    }

    @Override
    public void showNoData(TextView textview) {
        // Only the text is set here; once the else branch has hidden the view, this branch does
        // not make it visible again.
        if(getItemDatas().isEmpty())
        {
            textview.setText("听说不擅组局的人，都是苦逼的单身狗，还不快去发布~");
        }
        else //如果不为空 要将文本隐藏
        {
            if(textview.getVisibility() == View.VISIBLE)
                textview.setVisibility(View.GONE);
        }
    }
}
