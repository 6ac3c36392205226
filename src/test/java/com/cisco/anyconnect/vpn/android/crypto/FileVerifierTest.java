/*
 * Builds signature blocks inside the test and checks FileVerifier against them. A catalog-signed
 * file verifies until a byte changes, an attached block verifies only when it carries the trusted
 * certificate and is intact, and the builder rejects a missing file or an empty catalog. Blocks
 * are TLV entries signed with SHA1withRSA over the content, and attach reproduces the trailer
 * layout that VerifySignFile parses.
 */
package com.cisco.anyconnect.vpn.android.crypto;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.cisco.android.nchs.codesign.VerifySignFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;

/** Signs with the private key of codeSign.der, which lives only in the test resources. */
@RunWith(RobolectricTestRunner.class)
public class FileVerifierTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final byte[] CONTENT = "the bytes of a signed binary".getBytes(StandardCharsets.UTF_8);

	private static byte[] read(InputStream in) throws IOException {
		// Reads the stream to its end and closes it, even when reading fails.
		try (InputStream stream = in) {
			return stream.readAllBytes();
		}
	}

	private static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			out.write(part, 0, part.length);
		}
		return out.toByteArray();
	}

	private static byte[] entry(int type, byte[] value) {
		// Each entry is a 2-byte type, a 4-byte big-endian length, then the value, so a 3-byte
		// value makes a 9-byte entry.
		return ByteBuffer.allocate(6 + value.length).putShort((short) type).putInt(value.length).put(value).array();
	}

	/** A signature block: the certificate, then the signature of content for file type 100. */
	private static byte[] block(byte[] cert, byte[] content) throws Exception {
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(
				new PKCS8EncodedKeySpec(read(FileVerifierTest.class.getResourceAsStream("/codeSign.pk8")))));
		signature.update(content);
		return concat(entry(1, cert), entry(100, signature.sign()));
	}

	private static byte[] trustedCert() throws IOException {
		// Read from the app's assets rather than the test resources, so good blocks carry the
		// certificate the app ships.
		return read(RuntimeEnvironment.getApplication().getAssets().open("codeSign.der"));
	}

	private static byte[] attach(byte[] content, byte[] block) {
		// For a 20-byte block, the file is the content, then the block, then the bytes 00 00 00
		// 14, then the marker: 28 bytes after the content.
		return concat(content, block, ByteBuffer.allocate(4).putInt(block.length).array(), VerifySignFile.MARKER);
	}

	private File write(byte[] data) throws IOException {
		File file = tmp.newFile();
		Files.write(file.toPath(), data);
		return file;
	}

	@Test
	public void catalogSignedFileVerifiesUntilChanged() throws Exception {
		byte[] catalog = block(trustedCert(), CONTENT);
		// With a catalog the whole file is hashed, so the bare content verifies against a
		// signature over CONTENT.
		assertTrue(new FileVerifier.Builder(write(CONTENT)).setCatalog(catalog).build().verify());

		byte[] changed = CONTENT.clone();
		// Flipping the low bit of the fourth byte must be enough to fail.
		changed[3] ^= 1;
		assertFalse(new FileVerifier.Builder(write(changed)).setCatalog(catalog).build().verify());
	}

	@Test
	public void attachedBlockVerifiesOnlyWhenTrustedAndWhole() throws Exception {
		byte[] good = block(trustedCert(), CONTENT);
		assertTrue(new FileVerifier.Builder(write(attach(CONTENT, good))).build().verify());

		// Same key, but a different certificate in the block, must fail, so the certificate itself
		// decides trust.
		byte[] foreign = block(read(getClass().getResourceAsStream("/foreign.der")), CONTENT);
		assertFalse(new FileVerifier.Builder(write(attach(CONTENT, foreign))).build().verify());

		// Cutting five bytes off the end of the signature entry keeps the trailer consistent but
		// leaves the entry short.
		byte[] broken = Arrays.copyOf(good, good.length - 5);
		assertFalse(new FileVerifier.Builder(write(attach(CONTENT, broken))).build().verify());
		// Bare content with neither trailer nor catalog fails with false rather than an exception.
		assertFalse(new FileVerifier.Builder(write(CONTENT)).build().verify());
	}

	@Test
	public void builderRefusesMissingFileAndEmptyCatalog() throws IOException {
		// Both bad inputs surface as IllegalArgumentException from the builder, before any
		// verification starts.
		assertThrows(IllegalArgumentException.class, () -> new FileVerifier.Builder(new File(tmp.getRoot(), "missing")));
		FileVerifier.Builder builder = new FileVerifier.Builder(write(CONTENT));
		assertThrows(IllegalArgumentException.class, () -> builder.setCatalog(new byte[0]));
	}
}
