/*
 * Loads a file's bytes and, unless a catalog entry was set first, splits off the attached
 * signature block into a CodeSignTlv, keeping only the content before it for hashing. Calls must
 * go in the order SetTlv (optional), then open, then addFileContentsToSignatureHash. GetTlv
 * returns either the block that open parsed or the catalog entry.
 */
package com.cisco.android.nchs.codesign;

import com.cisco.android.filesignerlib.BinaryFile;
import com.cisco.android.filesignerlib.CodeSignException;
import com.cisco.android.filesignerlib.CodeSignTlv;
import com.cisco.android.filesignerlib.LogInterface;

import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Arrays;

/**
 * A file to verify. Without a catalog its signature block is attached to its end, as
 * content, block, the block's length (4 bytes, big-endian) and MARKER, and the hash covers the
 * content before the block. Once a catalog is set with SetTlv, the hash covers the whole file.
 */
public class VerifySignFile {
	public static final byte[] MARKER = {'C', 'S', 'I', 'G'};
	/**
	 * Four length bytes plus the four marker bytes, so eight in all.
	 */
	private static final int TRAILER_LENGTH = 4 + MARKER.length;

	private final LogInterface mLogger;
	private CodeSignTlv mTlv;
	private boolean mFromCatalog;
	private byte[] mContents;

	public VerifySignFile(LogInterface logger) {
		mLogger = logger;
	}

	public void open(String path) throws CodeSignException {
		byte[] data;
		try {
			data = BinaryFile.Read(path);
		} catch (FileNotFoundException e) {
			throw new CodeSignException("File not found: " + path);
		}
		// SetTlv must run before open; otherwise an attached block is required and parsed here
		// instead.
		if (mFromCatalog) {
			mContents = data;
			return;
		}

		// A negative end means the file is shorter than the trailer, and the check below rejects
		// it before copyOfRange can fail.
		int end = data.length - TRAILER_LENGTH;
		if (end < 0 || !Arrays.equals(Arrays.copyOfRange(data, end + 4, data.length), MARKER)) {
			throw new CodeSignException("No signature block attached to " + path);
		}
		int blockLength = ByteBuffer.wrap(data, end, 4).getInt();
		// For a 100-byte file with a 30-byte block: end is 92, the block is data[62..92) and the
		// content is data[0..62); a length above end would reach before the start of the file.
		if (blockLength < 0 || blockLength > end) {
			throw new CodeSignException("Bad signature block length in " + path);
		}
		mTlv = new CodeSignTlv(mLogger);
		mTlv.SetCodeSignTlv(Arrays.copyOfRange(data, end - blockLength, end));
		mContents = Arrays.copyOf(data, end - blockLength);
	}

	public CodeSignTlv GetTlv() {
		return mTlv;
	}

	public void SetTlv(CodeSignTlv tlv) {
		mTlv = tlv;
		mFromCatalog = true;
	}

	public void addFileContentsToSignatureHash(Signature signature) throws SignatureException {
		signature.update(mContents);
	}
}
