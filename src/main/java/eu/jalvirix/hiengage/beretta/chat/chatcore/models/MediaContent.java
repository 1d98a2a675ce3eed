/*
 * Describes a media attachment, built either from an InputStream with a MIME type or from a File.
 * It carries a ready flag whose setter notifies one registered listener.
 */
package eu.jalvirix.hiengage.beretta.chat.chatcore.models;

import java.io.File;
import java.io.InputStream;

public class MediaContent {
	public interface OnDataLoaded {
		void onLoaded();
	}
	public enum MediaType {
		IMAGE
	}
	private MediaType mType;
	private String mMimeType;
	private String mFilename;
	private File mFile;
	private InputStream mInputStream;
	/**
	 * False until setReady is called, because neither constructor sets it.
	 */
	private boolean mIsReady;

	private OnDataLoaded mListener;

	public MediaContent(MediaType type, String filename, InputStream inputStream, String mime) {
		mType = type;
		mInputStream = inputStream;
		mFilename = filename;
		mMimeType = mime;
	}

	public MediaContent(MediaType type, String filename, File file) {
		mType = type;
		mFilename = filename;
		mFile = file;
	}

	public MediaType getType() {
		return mType;
	}

	public String getLocalFilename() {
		return mFilename;
	}

	public String getMimeType() {
		return mMimeType;
	}

	public InputStream getInputStream() {
		return mInputStream;
	}

	public File getFile() {
		return mFile;
	}

	public void setmFile(File file) {
		mFile = file;
	}

	public boolean isReady() {
		return mIsReady;
	}

	/**
	 * The listener runs on every call, whether ready is true or false, but only if it was set
	 * beforehand; a listener set later is not called for earlier changes.
	 */
	public void setReady(boolean ready) {
		mIsReady = ready;
		if (mListener != null) {
			mListener.onLoaded();
		}
	}

	/**
	 * Replaces any earlier listener, since only one is held at a time.
	 */
	public void setListener(OnDataLoaded listener) {
		mListener = listener;
	}
}
