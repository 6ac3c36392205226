package com.cisco.anyconnect.vpn.android.crypto;

import android.content.Context;

import com.cisco.android.filesignerlib.BinaryFile;
import com.cisco.android.filesignerlib.CodeSignException;
import com.cisco.android.filesignerlib.CodeSignTlv;
import com.cisco.android.filesignerlib.LogInterface;
import com.cisco.android.nchs.codesign.JavaLogger;
import com.cisco.android.nchs.codesign.VerifySignFile;
import com.cisco.anyconnect.vpn.android.ui.Globals;
import com.cisco.anyconnect.vpn.android.util.AppLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * The FileVerifier class is used to verify code-signed files; instances are created through its Builder.
 * it uses the CodeSignLib public Api to verify that the file is signed against the trusted
 * certificate in the class.
 */
public class FileVerifier {


	/* holds the static data desired code signing certificates */
	private static X509Certificate              sTrustedSigningCert;
	/**
	 * Keys are on-device binary paths, and values are the detached signature bytes read from the
	 * matching ".codesign" assets.
	 */
	private static Map<String, byte[]> sFileAssetSignatureMap;
	
	/* The signing certificate that will be used to validate anyconnect binaries */
	private static final String                 ANYCONNECT_CODE_SIGNING_CERT = "codeSign.der";

	private static final String ENTITY_NAME = "FileVerifier";
	
	/* logger class */ 
	private LogInterface mLogger = new JavaLogger();
	
	/* the binary to verify */
	private final File mDataFile;
	
	/* contents of the catalog file, used in place of the signature attached to mDataFile */
	private final byte[] mCatalog;
	
	/**
	 * initStaticData must have run first. Otherwise construction fails with a RuntimeException
	 * rather than producing a verifier without a trusted certificate.
	 */
	private FileVerifier(Builder b) {
		if (getTrustedSigningCert() == null) {
			throw new RuntimeException("Static data is not initialized");
		}

		mDataFile = b.mDataFile;
		mCatalog = b.mCatalog;
	}

	public static class Builder {
		private final File mDataFile;
		/**
		 * Null means the signature block is read from mDataFile itself, and set means it comes
		 * from the catalog.
		 */
		private       byte[] mCatalog;

		public Builder (String dataFile) {
			if (dataFile == null) throw new IllegalArgumentException("Unexpected null data file.");
			mDataFile = new File(dataFile);

			// Existence is checked only at construction, so the file can still disappear before
			// verify, which then returns false.
			if (! mDataFile.exists())  {
				throw new IllegalArgumentException("Data file does not exist: " + dataFile);
			}
		}

		public Builder (File dataFile) {
			if (dataFile == null) throw new IllegalArgumentException("Unexpected null data file.");
			if (! dataFile.exists())  {
				throw new IllegalArgumentException("Data file does not exist: " + dataFile);
			}
			mDataFile = dataFile;
		}

		public Builder setCatalog(byte[] catalog) {
			// Null and zero-length catalogs are rejected, so a set catalog is always non-empty.
			if (catalog == null || catalog.length == 0)  throw new IllegalArgumentException("Invalid catalog.");

			mCatalog = catalog;
			return this;
		}

		public Builder setCatalog(File catalogFile) {
			try {
				if (catalogFile == null) throw new IllegalArgumentException("Unexpected null catalog file.");
				if (! catalogFile.exists()) {
					throw new IllegalArgumentException("Catalog file does not exist: " + catalogFile);
				}

				mCatalog = BinaryFile.Read(catalogFile.getAbsolutePath());
			} catch(FileNotFoundException e) {
				throw new IllegalArgumentException(e);
			}

			return this;
		}

		public FileVerifier build() {
			return new FileVerifier(this);
		}
	}
		
	/**
	 * Safe to call repeatedly, since each piece is loaded only while still null. If the
	 * certificate loads but the map fails, a later call retries only the map. Every failure is
	 * rethrown as a RuntimeException.
	 */
	public static synchronized void initStaticData(Context context) {
		try {
			if( sTrustedSigningCert == null) {
				InputStream inStream = context.getAssets().open(ANYCONNECT_CODE_SIGNING_CERT);
				CertificateFactory certFactory = CertificateFactory.getInstance("X509");
				sTrustedSigningCert = (X509Certificate) certFactory.generateCertificate(inStream);
				inStream.close();
			}
			if (sFileAssetSignatureMap == null)
			{
				sFileAssetSignatureMap = new HashMap<String, byte[]>();
				sFileAssetSignatureMap.put(Globals.GetBusyboxPath(context), getAssetBytes(context, Globals.getNativeAssetsBinPath() + File.separator + "busybox.codesign"));
				sFileAssetSignatureMap.put(Globals.GetStartComponentPath(context), getAssetBytes(context, Globals.getNativeAssetsBinPath() + File.separator + "start_component.codesign"));
			}
		} catch(Exception ex) {
			throw new RuntimeException(ex);
		}
	}
	
	private static byte[] getAssetBytes(Context context, String assetKey) throws IOException
	{
		byte[] outBytes;
		InputStream is = null;
		try {
			is = context.getAssets().open(assetKey);
			outBytes = new byte[is.available()];
			is.read(outBytes);
		}finally {
			if (is != null) {
				is.close();
			}
		}
		
		return outBytes;
	}
	
	/**
	 * Accessor for the desired signing certificate
	 * 
	 * @return signing certificate
	 */
	private static synchronized X509Certificate getTrustedSigningCert() {
		return sTrustedSigningCert;
	}
	
	/**
	 * Requires initStaticData to have filled the map. A path with no entry reports unsigned.
	 */
	public static synchronized  boolean isFileSigned(String fileName) {
		return sFileAssetSignatureMap.get(fileName) != null;
	}
	
	public static synchronized byte[] getFileSignature(String fileName)
	{
		return sFileAssetSignatureMap.get(fileName);
	}

	/**
	 * Entry point for binary verification
	 * 
	 * @return true if signature is verified, otherwise false.
	 */
	public boolean verify() {
		
		// The order is: parse the signature block, reject an invalid structure, pin-check the
		// embedded certificate, and only then hash the file contents. Any exception along the way
		// yields false.
		boolean status;

		try {
			VerifySignFile signFile = new VerifySignFile(mLogger);
			CodeSignTlv csTlv;

			if (mCatalog != null) {
				csTlv = new CodeSignTlv(new JavaLogger());
				csTlv.SetCodeSignTlv(mCatalog);

				signFile.SetTlv(csTlv);
			}
			else {
				// Opening the file here reads the signature block attached to it. The file is
				// opened again below for hashing in both branches.
				signFile.open(mDataFile.getAbsolutePath());
				csTlv = signFile.GetTlv();
			}
			
			if(!csTlv.IsValid()) {
				mLogger.log("Invalid signature structure attached to file");
				return false;
			}
			
			//get the file signature from the tlv block for the file
			final short type = 100;
			// The signature is taken from the block entry of type 100.
			byte[] fileSign = csTlv.GetSignatureForFileType(type);
			
			// Generate the certificate
			byte[] certByte = csTlv.GetCert();
			
			// A null certificate throws IllegalArgumentException, which the generic catch turns
			// into false.
			Certificate bssCert = generateCertificate(certByte);
			
			//validate the certificate against the trusted signing certificate
			if(!validateSigningCert(bssCert)) {
				mLogger.log("Certificate did not pass validation, file is untrusted");
				return false;				
			}
				
			//open the file to be verified
			signFile.open(mDataFile.getAbsolutePath());

			//verify the signature 
			Signature secVerify = Signature.getInstance("Sha1withRSA");
			// The public key of the embedded certificate is used only after that certificate has
			// matched the trusted one.
			secVerify.initVerify(bssCert.getPublicKey());
			signFile.addFileContentsToSignatureHash(secVerify);

			status = secVerify.verify(fileSign);

			if(!status) {
				mLogger.log ( mDataFile + " failed code signature validation");
				return false;
			}
			
		} catch(CodeSignException e) {
			mLogger.log("When validating signature a CodeSignException occurred " + e);	
			status = false;
		} catch (Exception e) {
			mLogger.log("Failed to validate " + mDataFile + " " + e);
			status = false;
		}
		
		return status;
	}

	/**
	 * Converts a bytes array into a x509 certificate object
	 * 
	 * @param certByte_
	 * @return x509 certificate
	 * @throws CertificateException
	 */
	private Certificate generateCertificate (byte[] certByte_) throws CertificateException {
		Certificate cert = null;
		
		// If certByte is null throw an exception.
		if (certByte_ == null) {
			throw new IllegalArgumentException ("Cert byte array must not be null");
		}	
		
		//create a certificate using the certificate data in the tlv block
		ByteArrayInputStream bis = new ByteArrayInputStream(certByte_);
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		cert = cf.generateCertificate(bis);
		
		return cert;
	}
	
	/**
	 * Verifies the signing certificate from the tlv block is the trusted signing certificate
	 * 
	 * @param signingCert_
	 * @return true if certificate validation succeeds otherwise false
	 */
	private boolean validateSigningCert(Certificate signingCert_) {
			
		// The embedded certificate must equal the bundled one exactly, since Certificate equality
		// compares encoded forms. No chain or expiry check is made.
		if (!getTrustedSigningCert().equals(signingCert_)) {
			AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME,"ValidateCertificate failed.");
            return false;
		}
		return true;
	}
}
