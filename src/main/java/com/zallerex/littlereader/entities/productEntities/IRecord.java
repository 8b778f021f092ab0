package com.zallerex.littlereader.entities.productEntities;

/**
 * Interface implementing base naming convention for any record, which we are
 * using in storage
 * 
 * 
 */
public interface IRecord {
	/**
	 * Storage key of the record.
	 */
	int getId();
}
