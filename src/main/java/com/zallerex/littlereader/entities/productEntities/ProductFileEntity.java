package com.zallerex.littlereader.entities.productEntities;

/**
 * A file belonging to a product, with an integer hash and bit flags.
 */
public class ProductFileEntity implements IRecord {
	private String _fileName = "";
	private int _id;
	private int _hash;
	private int _flags;

	/**
	 * Bit values; 2 is not used here.
	 */
	public static final int FLAG_MERGE = 1;
	public static final int FLAG_SYSTEM_GAME = 4;

	public ProductFileEntity(String fileName) {
		_fileName = fileName;
	}

	public ProductFileEntity(String fileName, int id, int hash, int flags) {
		_fileName = fileName;
		_id = id;
		_hash = hash;
		_flags = flags;
	}

	/**
	 * @return the fileName
	 */
	public String getFileName() {
		return _fileName;
	}

	/**
	 * @param fileName
	 *            the fileName to set
	 */
	public void setFileName(String fileName) {
		this._fileName = fileName;
	}

	/**
	 * @return the id
	 */
	@Override
	public int getId() {
		return _id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(int id) {
		this._id = id;
	}

	/**
	 * @return the hash
	 */
	public int getHash() {
		return _hash;
	}

	/**
	 * @param hash
	 *            the hash to set
	 */
	public void setHash(int hash) {
		this._hash = hash;
	}

	public int getFlags() {
		return _flags;
	}

	public void setFlags(int flags) {
		this._flags = flags;
	}

	public void addFlags(int flags) {
		// Adds bits with OR and never clears any. For example, 1 then 4 gives 5; adding 1 again
		// still gives 5.
		int tf = this._flags;
		tf |= flags;
		this._flags = tf;
	}

}
