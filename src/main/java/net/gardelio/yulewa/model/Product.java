/*
 * Cart item persisted by xUtils to the "cart" table and also passed around as a Serializable
 * product. Only @Column fields are stored; the image, commission, comm flag and sell count exist
 * only in memory.
 */
package net.gardelio.yulewa.model;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * @文件名 Product
 */
@Table(name = "cart")
public class Product implements Serializable {

    private static final long serialVersionUID = 3324956105238817011L;

	/**
	 * Primary key without auto-generation, so the product id itself keys the row and one id maps
	 * to at most one cart row.
	 */
	@Column(name = "id", autoGen = false, isId = true)
	public int id;
    public String productImg;
	@Column(name = "name")
    public String productName;
	/**
	 * Stored in the price column; the constructors shown fill it from an int.
	 */
	@Column(name = "price")
    public double discount;
	@Column(name = "storeId")
	private int storeId;
	@Column(name = "typeId")
	private int typeId;
	/**
	 * Stored as productNum and starting at 1, so a new item counts as one unit.
	 */
	@Column(name = "productNum")
    public int count = 1;
	private int commission;
	private int isComm;
	private int sellCount;

	public Product() {
	}

    /**
     * Leaves storeId and typeId at 0 and count at 1.
     */
    public Product(int id, String productName, int discount) {
        this.id = id;
        this.productName = productName;
        this.discount = discount;
    }

    public Product(int id, String productImg, String productName, int discount) {
        this(id, productName, discount);
        this.productImg = productImg;
    }


    public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getProductImg() {
		return productImg;
	}

	public void setProductImg(String productImg) {
		this.productImg = productImg;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public int getStoreId() {
		return storeId;
	}

	public void setStoreId(int storeId) {
		this.storeId = storeId;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getCount() {
		return count;
	}

	public int getCommission() {
		return commission;
	}

	public void setCommission(int commission) {
		this.commission = commission;
	}

	/**
	 * Returns the raw int rather than a boolean.
	 */
	public int isComm() {
		return isComm;
	}

	public void setComm(int comm) {
		isComm = comm;
	}

	/**
	 * Labels count as productNum to match its column, and omits sellCount.
	 */
	@Override
	public String toString() {
		return "Product{" +
				"id=" + id +
				", productImg='" + productImg + '\'' +
				", productName='" + productName + '\'' +
				", discount=" + discount +
				", storeId=" + storeId +
				", typeId=" + typeId +
				", productNum=" + count +
				", commission=" + commission +
				", isComm=" + isComm +
				'}';
	}

	public int getSellCount() {
		return sellCount;
	}

	public void setSellCount(int sellCount) {
		this.sellCount = sellCount;
	}
}
