package com.milerio.android.license;

import android.content.Context;

import com.milerio.android.f.CachedFileState;
import com.milerio.android.f.FileUtils;
import com.milerio.commons.a.CertificateInfo;
import com.milerio.commons.logger.Logger;
import com.milerio.license2.LicenseFile;

import java.io.File;
import java.io.IOException;

/**
 * File based license implementation.
 */
public final class FileLicense extends LicenseFile {

	/** Log object */
	private static Logger log = LicenseInfo.log;

	/** Application context */
	private Context context;

	/** Reference to this object's file(external) */
	private File externalFile;

	/** Reference to this object's file(internal) */
	private File internalFile;

	/** Store filed state used for file syncing */
	private CachedFileState stateStore;

	/** Flag set when the license is synchronized */
	private boolean synced;

	/**
	 * Constructor.
	 * 
	 * @param context
	 * @param defPubKey
	 * @param filePath
	 */
	private FileLicense(Context context, CertificateInfo defPubKey, String filePath) {
		// The path passed to super is replaced by setPath in create. createEmpty instances have no
		// context, so they may only be given a null path.
		super(defPubKey, filePath, log);

		// Initialization
		this.context = context;
		this.stateStore = null;
		this.synced = false;

		log.trace("LIC: MOASFileExt: file name='%s'", filePath);
	}

	/**
	 * Static factory method. Creates an instance and sets its path.
	 * 
	 * @param context
	 * @param defPubKey
	 * @param filePath
	 * @return FileLicense
	 */
	public static FileLicense create(Context context, CertificateInfo defPubKey, String filePath) {

		FileLicense inst = new FileLicense(context, defPubKey, filePath);

		// setPath resolves the internal and external files and reads the stored file state. The
		// synchronize and change checks depend on both.
		inst.setPath(filePath);

		return inst;
	}

	/**
	 * Static factory method. Creates an empty FileLicense object.
	 * 
	 * @return FileLicense
	 */
	public static FileLicense createEmpty() {
		return new FileLicense(null, null, null);
	}

	/**
	 * Synchronizes the license file. If the external file changed, it is
	 * copied to the internal file when it has the product, and the file state
	 * is saved.
	 */
	public final void synchronizeLicenseFile() throws IOException {

		// Initialization
		String externalPath = this.externalFile.getAbsolutePath();

		log.trace("LIC: MOASFileExt.synchronizeLicenseFile: IN");
		log.trace("LIC: MOASFileExt.synchronizeLicenseFile: internal='%s'",
				this.internalFile.getAbsolutePath());
		log.trace("LIC: MOASFileExt.synchronizeLicenseFile: external='%s'", externalPath);

		// Requires a non-null path from setPath, since the external file and state store are read
		// here.
		if (isExternalFileChanged()) {

			// Checks the license product
			if (hasProduct(externalPath)) {
				FileUtils.copyFile(this.externalFile, this.internalFile);
				log.trace("LIC: MOASFileExt.synchronizeLicenseFile: license file copied.");
			} else {
				log.trace("LIC: MOASFileExt.synchronizeLicenseFile: license file NOT copied.");
			}

			// Update file state
			this.stateStore.save();
			this.synced = true;
		}
	}

	/**
	 * Deletes the internal license file
	 */
	public final void deleteInternalFile() {

		if (hasInternalFile()) {
			log.trace("LIC: MOASFileExt.deleteLicenseFiles: try to delete internal file.");
			if (!this.internalFile.delete()) {
				log.warn("Could not delete internal file '%s'.", this.internalFile.getAbsolutePath());
			}
		}
	}

	/**
	 * Loads the license data using the super implementation and resets the
	 * synchronized flag.
	 * 
	 * @param initValue
	 * @return The license value
	 */
	@Override
	public final String loadLicense(String initValue) {

		// Load the license data
		String value = super.loadLicense(initValue);

		// Set flag to false
		this.synced = false;

		return value;
	}

	/**
	 * @see com.milerio.license2.LicenseFile#fileExists()
	 */
	@Override
	public final boolean fileExists() {
		return hasInternalFile() || hasExternalFile();
	}

	private boolean hasExternalFile() {
		return this.externalFile != null && this.externalFile.exists();
	}

	public final boolean hasInternalFile() {
		return this.internalFile != null && this.internalFile.exists();
	}

	/**
	 * Determines, if the external file is changed compared to the stored file
	 * state or the internal file is NOT existing.
	 * 
	 * @return True if the external file is changed or no internal file existing.
	 *         False if no external file is existing or it is NOT changed
	 *         (and the internal is existing)
	 */
	private boolean isExternalFileChanged() {

		// Initialization
		boolean isChanged = false;

		// If the external file is existing
		if (hasExternalFile()) {

			// Get values
			boolean hasInternalFile = hasInternalFile();
			// Size counts on any difference, but date only when newer. An external file replaced
			// by an older one of the same size is not seen as changed.
			boolean sizeChanged = this.externalFile.length() != this.stateStore.getSize();
			boolean dateChanged = this.externalFile.lastModified() > this.stateStore.getLastModified();

			// Log
			if (!hasInternalFile) {
				// If there is no internal license file
				log.trace("LIC: MOASFileExt.isExternalFileChanged: No internal license file.");
			} else if (sizeChanged) {
				log.trace("LIC: MOASFileExt.isExternalFileChanged: Size Changed.");
			} else if (dateChanged) {
				log.trace("LIC: MOASFileExt.isExternalFileChanged: Date Changed.");
			}

			// A missing internal file forces a copy attempt whenever an external file exists.
			isChanged = !hasInternalFile || sizeChanged || dateChanged;
		}

		// If external file does not exist
		else {
			log.trace("LIC: MOASFileExt.isExternalFileChanged: No external license file.");
		}

		return isChanged;
	}

	public final String getInternalPath() {
		return this.internalFile == null ? null : this.internalFile.getAbsolutePath();
	}

	/**
	 * The license lives in two places: an external copy from FileUtils.getDownloadFile and an
	 * internal copy of the same name under the app's files directory. The super class only reads
	 * the internal path.
	 */
	@Override
	public final void setPath(String filePath) {

		log.trace("LIC: MOASFileExt.setLicenseFileName: file name='%s'", filePath);

		// If the path is NULL (empty constructor)
		if (filePath == null) {
			// A null path clears both files and the state store. The change checks then report no
			// external file.
			this.externalFile = null;
			this.internalFile = null;
			super.setPath(null);

			this.stateStore = null;
		}

		else {

			// Gets the external file
			this.externalFile = FileUtils.getDownloadFile(filePath);

			// Gets the internal file
			this.internalFile = new File(this.context.getFilesDir(), filePath);

			// Sets the path for super class use
			super.setPath(this.internalFile.getAbsolutePath());

			// Cached file state for external file
			this.stateStore = new CachedFileState(this.context,
					"state_license.pref", this.externalFile,
					log);
			// Loads the saved size and date, so the first comparison is against the stored state
			// rather than zero.
			this.stateStore.read();
		}
	}

	public final boolean needsSynchronization() {
		return this.synced || isExternalFileChanged();
	}
}
