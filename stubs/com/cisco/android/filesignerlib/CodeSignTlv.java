/*
 * Stand-in for the maker's code-signing library, which no registry serves: a small working
 * replacement with only the members that this project calls.
 *
 * A signature block is a run of entries, each a 2-byte big-endian type, a 4-byte big-endian
 * length and that many bytes of value. Type 1 holds the signer's DER certificate; any other
 * type holds the SHA1withRSA signature for the file type of that number.
 */
package com.cisco.android.filesignerlib;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class CodeSignTlv {
	public static final short TYPE_CERT = 1;

	private final LogInterface mLogger;
	private final Map<Short, byte[]> mEntries = new HashMap<Short, byte[]>();
	private boolean mValid;

	public CodeSignTlv(LogInterface logger) {
		mLogger = logger;
	}

	/**
	 * Parses a block. It is valid when it parses to its end and holds a certificate and at
	 * least one signature.
	 */
	public void SetCodeSignTlv(byte[] block) {
		mEntries.clear();
		mValid = false;
		try {
			ByteBuffer buf = ByteBuffer.wrap(block);
			while (buf.hasRemaining()) {
				short type = buf.getShort();
				int length = buf.getInt();
				if (length < 0 || length > buf.remaining()) {
					mLogger.log("Signature block entry " + type + " runs past the block");
					return;
				}
				byte[] value = new byte[length];
				buf.get(value);
				mEntries.put(type, value);
			}
		} catch (BufferUnderflowException e) {
			mLogger.log("Signature block ends inside an entry header");
			return;
		}
		mValid = mEntries.containsKey(TYPE_CERT) && mEntries.size() > 1;
		if (!mValid) {
			mLogger.log("Signature block lacks the certificate or the signature");
		}
	}

	public boolean IsValid() {
		return mValid;
	}

	public byte[] GetCert() {
		return mEntries.get(TYPE_CERT);
	}

	public byte[] GetSignatureForFileType(short fileType) {
		return mEntries.get(fileType);
	}
}
