/*
 * Immutable holder for a scanned product. All eighteen values are strings, set through one
 * constructor and exposed only through getters.
 */
package com.soldavan.soukuai.home.entity;

/**
 * 扫码得到的商品（价格为分）
 */
public class GoodsEntity {

	private String id;
	private String title;
	private String keywords;
	private String description;
	private String name;
	private String mintitle;
	private String content;
	private String sort;
	private String createDate;
	/**
	 * price, oldPrice and hyPrice hold amounts in fen as text, so "199" becomes 1.99 after parsing
	 * and dividing by 100.
	 */
	private String price;
	private String oldPrice;
	private String brandId;
	private String typeId;
	private String siteId;
	private String picture;
	private String hyPrice;
	private String ifConFlag;
	private String productCode;

	/**
	 * Eighteen positional String parameters: swapping two, such as price and oldPrice, still
	 * compiles, so callers must keep this exact order.
	 */
	public GoodsEntity(String id, String title, String keywords, String description, String name,
			String mintitle, String content, String sort, String createDate, String price,
			String oldPrice, String brandId, String typeId, String siteId, String picture,
			String hyPrice, String ifConFlag, String productCode) {
		this.id = id;
		this.title = title;
		this.keywords = keywords;
		this.description = description;
		this.name = name;
		this.mintitle = mintitle;
		this.content = content;
		this.sort = sort;
		// createDate is stored as given, with no parsing or format check.
		this.createDate = createDate;
		this.price = price;
		this.oldPrice = oldPrice;
		this.brandId = brandId;
		this.typeId = typeId;
		this.siteId = siteId;
		this.picture = picture;
		this.hyPrice = hyPrice;
		this.ifConFlag = ifConFlag;
		this.productCode = productCode;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getKeywords() {
		return keywords;
	}

	public String getDescription() {
		return description;
	}

	public String getName() {
		return name;
	}

	public String getMintitle() {
		return mintitle;
	}

	public String getContent() {
		return content;
	}

	public String getSort() {
		return sort;
	}

	public String getCreateDate() {
		return createDate;
	}

	public String getPrice() {
		return price;
	}

	public String getOldPrice() {
		return oldPrice;
	}

	public String getBrandId() {
		return brandId;
	}

	public String getTypeId() {
		return typeId;
	}

	public String getSiteId() {
		return siteId;
	}

	public String getPicture() {
		return picture;
	}

	public String getHyPrice() {
		return hyPrice;
	}

	public String getIfConFlag() {
		return ifConFlag;
	}

	public String getProductCode() {
		return productCode;
	}

}
