/*
 * Column-name constants for the products, product items and product files tables, plus factory
 * methods that create an empty product or product item that carries only a base id.
 */
package com.zallerex.littlereader.entities.productEntities;

/**
 * Base entity builder for product related entities
 * 
 * 
 */
public class ProductsEntityBuilder {
	/**
	 * Products table fields
	 * 
	 * 
	 */
	public static class ProductFields {
		public static final String Id = "_id";
		public static final String ProductId = "ProductsId";
		public static final String Title = "Title";
		public static final String Tag = "Tag";
		public static final String Parameters = "Parameters";

	}

	/**
	 * Products items table fields
	 * 
	 * 
	 */
	public static class ProductsItemFields {
		public static final String Id = "_id";
		public static final String ParentId = "ProductId";
		public static final String State = "State";
		public static final String Value = "Value";
		public static final String Type = "Type";
	}

	/**
	 * Product files table fields
	 * 
	 * 
	 */
	public static class ProductFilesFields {
		public static final String Id = "_id";
		public static final String FileName = "FileName";
	}
	
	public ProductEntity getProductEntityUnit(int baseId){
		// The no-argument constructor leaves the product id string at its initial empty value.
		ProductEntity pe = new ProductEntity();
		pe.setBaseId(baseId);
		return pe;
	}
	
	public ProductItemEntity getProductItemEntityUnit(int baseId){
		// Only the base id is set, so every other item field stays at zero.
		return new ProductItemEntity(baseId);
	}

}
