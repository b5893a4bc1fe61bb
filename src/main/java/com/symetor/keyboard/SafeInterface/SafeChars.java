/*
 * Collects a password one character at a time as separately encrypted strings, then hands them
 * back to the galreBexLib object, which decrypts them and encrypts the whole text again as a
 * single ciphertext. addEncryptChars appends at encryptIndex, deleteEncryptChars drops the newest
 * entry, and encryptAllText or release empty the buffer. beginEn records whether any entries are
 * there to decrypt.
 */
package com.symetor.keyboard.SafeInterface;

import com.symetor.crypto.tp.tool.galreBexLib;

public class SafeChars implements ISafeChars {

	int mlen = 1;

	private static final boolean isOn = true;

	private boolean beginEn = true;

	

	public static int maxlen = 150;

	byte[][] mAllEncryptchars = new byte[maxlen * mlen][];

	private galreBexLib galrebex;

	private int encryptIndex = 0;

	/**
	 * Holds up to maxlen * mlen, so 150 * 1 = 150, encrypted entries; only slots below
	 * encryptIndex are filled.
	 */
	String[] mEncryptChars = new String[maxlen * mlen];

	public SafeChars(galreBexLib e) {

		this.galrebex = e;
	}

	@Override
	public void addEncryptChars(String chars) {
		try {
			// Once 150 entries are stored, this store throws and the exception is caught below, so
			// that input is not recorded and the count stays at 150.
			this.mEncryptChars[encryptIndex] = galrebex.charEncrypt(chars);
			encryptIndex++;
			this.beginEn = true;
		} catch (Exception e) {

		}
	}

	@Override
	public void deleteEncryptChars(int index) {
		if (encryptIndex > 0) {
			// Removes only the newest entry; when the buffer is already empty the call changes
			// nothing.
			this.mEncryptChars[--encryptIndex] = null;
			if (encryptIndex == 0) {
				beginEn = false;
			}
		}
	}

	@Override
	public void release() {
		mEncryptChars = new String[maxlen * mlen];
		encryptIndex = 0;
		beginEn = false;
	}

	public byte[] mPlainChars() {
		return null;
	}

	/**
	 * 
	 * 
	 * @Description :加密整段密码文本
	 * @return EncryptHashDto object 密文类
	 */
	@Override
	public EncryptHashDto encryptAllText() {
		EncryptHashDto res = new EncryptHashDto();
		if (this.galrebex == null) {
			return null;
		}
		// When beginEn is false, regetPlainChars gives null, and that null is what pwdEncrypt
		// receives.
		String cipher = this.galrebex.pwdEncrypt(regetPlainChars());
		// Clears the stored ciphers; encryptIndex is reset only after the count below is set from
		// it, so the next input starts again at the first slot.
		mEncryptChars = new String[maxlen * mlen];

		res.setCode(0);
		res.setCiphertext(cipher);
		res.setHash("none");
		res.setNumInput(encryptIndex);
		encryptIndex = 0;
		beginEn = false;
		return res;
	}

	public String regetPlainChars() {
		if (beginEn == true) {
			// Passes encryptIndex as the count of filled slots in the array.
			return this.galrebex.charDecrypt(mEncryptChars, encryptIndex);
		}
		return null;
	}
}
