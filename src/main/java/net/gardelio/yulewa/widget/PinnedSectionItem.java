/*
 * Holds one entry of a list with pinned section headers. Each entry is either a SECTION carrying a
 * header name or an ITEM carrying a data object, and the type field says which. newSection is
 * static, while newItem needs an existing instance but ignores its fields.
 */
package net.gardelio.yulewa.widget;

/**
 * 定义PinnedSection的实体类，主要做了对拓展类型的封装
 */
public class PinnedSectionItem<T>
{
	// SECTION类型要显示栏目名称，ITEM类显示其它信息
	public static final int ITEM = 0, SECTION = 1;


	// 栏目的类型
	public int type;
	// 栏目的名称
	public String sectionName;

	// 记录要显示的信息
	public T itemData;

	public static PinnedSectionItem newSection(String sectionName)
    {
        // This uses the raw type; with a String argument both private constructors fit, and the
        // (int, String) one is chosen as the more specific.
        return new PinnedSectionItem(SECTION, sectionName);
    }

    /**
     * Returns a new ITEM entry and leaves this instance unchanged.
     */
    public PinnedSectionItem<T> newItem(T childListData)
    {
        return new PinnedSectionItem<>(ITEM, childListData);
    }

    private PinnedSectionItem(){}

    private PinnedSectionItem(int type , String sectionName){
        this.type = type;
        this.sectionName = sectionName;
    }

	private PinnedSectionItem(int type, T childListData)
	{
		this.type = type;
		this.itemData  = childListData;
	}
    
    public void setSectionName(String sectionName){
        this.sectionName = sectionName;
    }
    
    public void setItemData(T itemData){
        this.itemData = itemData;
    }

	public String getSectionName()
    {
        return sectionName;
    }

	public T getItemData()
	{
		return itemData;
	}
	
	@Override
	public String toString(){
		// Any type other than ITEM is printed as a title.
		return type == ITEM ? "条目:" + itemData : "标题" + sectionName;
	}
}
