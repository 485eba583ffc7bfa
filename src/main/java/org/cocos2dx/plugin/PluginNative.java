/*
 * Exposes device and app helpers to the plugin layer: opening URLs, package name and version,
 * tablet detection, message boxes, saving an image to the gallery and a share chooser. The three
 * dialog or background operations are asynchronous. Each takes a numeric "tag" from its JSON
 * config and later writes an integer result under that tag into a concurrent map. The caller polls
 * the matching get...ResultByTag method, which returns -1 until a result exists. Message boxes are
 * built on the main thread via PluginWrapper. Saving and sharing use AsyncTasks that do file work
 * in the background and record results in onPostExecute.
 */
package org.cocos2dx.plugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Integer-keyed maps are used here in place of SparseArray. They are concurrent, because the
 * results are stored on the main thread and read on the caller's thread.
 */
@SuppressLint("UseSparseArrays")
public class PluginNative {
    
    private boolean debugMode = false;
    
    /**
     * Tag to button choice: 1 for the positive button, 0 for the negative one. Entries are never
     * removed, so a reused tag overwrites the earlier result.
     */
    private Map<Integer, Integer> messageBoxResults = new ConcurrentHashMap<Integer, Integer>();
    private Map<Integer, Integer> savePhotoResults = new ConcurrentHashMap<Integer, Integer>();
    /**
     * Only ever holds 1, written once the share chooser has been started.
     */
    private Map<Integer, Integer> sharingDialogResults = new ConcurrentHashMap<Integer, Integer>();

    public PluginNative(Context context) {

    }

    private Activity getActivity() {
        Context context = PluginWrapper.getContext();
        if (context instanceof Activity) {
            return (Activity)context;
        }

        Log.e("PluginNative", "Invalid context!");
        return null;
    }

    public void openURL(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        getActivity().startActivity(intent);
    }

    public String getBundleId() {
        return getActivity().getPackageName();
    }

    /**
     * Yields the manifest versionName, or "" if the package lookup fails.
     */
    public String getBundleVersion() {
        try {
            PackageInfo info = getActivity().getPackageManager().
                    getPackageInfo(getActivity().getPackageName(), 0);
            return info.versionName;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Yields the integer versionCode, or -1 if the package lookup fails.
     */
    public int getBundleVersionNumber() {
        try {
            PackageInfo info = getActivity().getPackageManager().
                    getPackageInfo(getActivity().getPackageName(), 0);
            return info.versionCode;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /**
     * Masks out the screen-size bits of screenLayout. Large and xlarge count as tablet, while
     * small, normal and undefined sizes fall below SCREENLAYOUT_SIZE_LARGE and give false.
     */
    public boolean isTablet() {
        return (getActivity().getApplicationContext().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
    
    public void showMessageBox(final JSONObject curParameters) {
		PluginWrapper.runOnMainThread(new Runnable() {
			public void run() {
				String title = null;
				String message = null;
				String positiveButton = null;
				String negativeButton = null;
				// Keys are read in order, and getString throws on a missing key. So a missing
				// "positive" also leaves "negative" unread and null, and that dialog gets no
				// buttons.
				try {
					title = curParameters.getString("title");
					message = curParameters.getString("message");
					positiveButton = curParameters.getString("positive");
					negativeButton = curParameters.getString("negative");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				// Back or outside taps cannot dismiss the box, so a result is recorded only
				// through one of the buttons.
				builder.setCancelable(false);
				builder.setTitle(title);
				builder.setMessage(message);
				
				if (positiveButton != null) {
					builder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try {
								// The tag is read when the button is clicked, not when the dialog
								// is built. A non-numeric tag makes parseInt throw
								// NumberFormatException inside the click handler.
								String tagString = curParameters.getString("tag");
								if (tagString != null) {
									int tag = Integer.parseInt(tagString);
									messageBoxResults.put(tag, 1);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
				
				if (negativeButton != null) {
					builder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try {
								String tagString = curParameters.getString("tag");
								if (tagString != null) {
									int tag = Integer.parseInt(tagString);
									messageBoxResults.put(tag, 0);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
				
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
		
    }

    /**
     * Results are not cleared on read, so repeated polls for the same tag keep returning the last
     * recorded choice.
     */
    public int getMessageBoxResultByTag(int tag) throws JSONException {
        int result = -1;
        if (messageBoxResults.containsKey(tag)) {
            result = messageBoxResults.get(tag);
        }

        return result;
    }

    public void saveImageToGallery(JSONObject config) {
		String file = null;
		String tagString = null;
		try {
			file = config.getString("file");
			tagString = config.getString("tag");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// If "tag" is missing, tagString stays null and parseInt throws NumberFormatException
		// here, before any task starts.
		int tag = Integer.parseInt(tagString);

    	// Decoding and inserting the image run on the AsyncTask background thread, and the result
    	// is stored later on the main thread.
    	AsyncSaveImageToGallery task = new AsyncSaveImageToGallery(tag);
    	task.execute(file);
	}
    
    /**
     * Returns -1 if there is no result for the tag yet, 0 if saving the image failed
     * and 1 if the image was saved successfully.
     */
    public int getSaveImageResultByTag(int tag) throws JSONException {
    	int result = -1;
    	if (this.savePhotoResults.containsKey(tag)) {
    		result = this.savePhotoResults.get(tag);
    	}
    	
    	return result;
    }
    
    /**
     * "text", "file" and "link" are optional, but "tag" is required for parseInt below. The file
     * is turned into a content URI in the background before the chooser opens.
     */
    public void showSharingDialog(JSONObject config) {
		String text = null;
		String link = null;
		String file = null;
		String tagString = null;
		try {
			if (config.has("text")) {
				text = config.getString("text");
			}
			
			if (config.has("file")) {
				file = config.getString("file");
			}
			
			if (config.has("link")) {
				link = config.getString("link");
			}
			
			tagString = config.getString("tag");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String shareText = null;
		// Text and link are joined with a newline, so "Hi" and "x" give "Hi\nx". With neither
		// present shareText stays null and no EXTRA_TEXT is added.
		if (text != null && link != null) {
			shareText = text + "\n" + link;
		} else if (text != null) {
			shareText = text;
		} else if (link != null) {
			shareText = link;
		}
		
		int tag = Integer.parseInt(tagString);
		
		AsyncShowShareDialog task = new AsyncShowShareDialog(tag, shareText);
		task.execute(file);
    }
    
    public int getSharingDialogResultByTag(int tag) throws JSONException {
    	int result = -1;
    	if (this.sharingDialogResults.containsKey(tag)) {
    		result = this.sharingDialogResults.get(tag);
    	}
    	
    	return result;
    }

    public void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public String getPluginVersion() {
        return "1.0";
    }

    public String getSDKVersion() {
        return "";
    }
    
    /**
     * Resolves the optional file to a FileProvider content URI off the main thread. onPostExecute
     * then builds and launches the chooser on the main thread.
     */
    private class AsyncShowShareDialog extends AsyncTask<String, Void, Uri> {
    	
    	private int _tag;
    	private String _shareText;
    	
    	public AsyncShowShareDialog(int tag, String shareText) {
    		this._tag = tag;
    		this._shareText = shareText;
    	}
    	
		@Override
		protected Uri doInBackground(String... params) {
			String file = params[0];
			// A null result is the signal in onPostExecute for a text-only share.
			if (file == null) {
				return null;
			}
			
			Context applicationContext = getActivity().getApplicationContext();
			// The authority must match a FileProvider declared in the app manifest; otherwise
			// getUriForFile throws IllegalArgumentException.
			String authority = applicationContext.getPackageName() + ".sharing.files.provider";
			
			File localSharingFile = new File(file);
			return FileProvider.getUriForFile(getActivity(), authority, localSharingFile);
		}
		
		@Override
		protected void onPostExecute(Uri fileUri) {
			Intent share = new Intent(Intent.ACTION_SEND);
			// Grants the receiving app read access to the content URI; without it the target could
			// not open the shared file.
			share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			if (this._shareText != null) {
				share.putExtra(Intent.EXTRA_TEXT, this._shareText);
			}
			
			if (fileUri != null) {
				// The MIME type is always image/jpeg when a file is attached, whatever the file
				// actually contains.
				share.setType("image/jpeg");
				share.putExtra(Intent.EXTRA_STREAM, fileUri);
			} else {
				share.setType("text/plain");
			}
			
			getActivity().startActivity(Intent.createChooser(share, "Share"));
			// Recorded as soon as the chooser is launched, so 1 means the dialog was shown, not
			// that anything was shared.
			sharingDialogResults.put(_tag, 1);
		}
    	
    }
    
    private class AsyncSaveImageToGallery extends AsyncTask<String, Void, String> {
    	
    	private int _tag;
    	
    	public AsyncSaveImageToGallery(int tag) {
    		this._tag = tag;
    	}
    	
		@Override
		protected String doInBackground(String... params) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// BitmapFactory.decodeFile returns null when the path cannot be read or decoded.
			Bitmap bitmap = BitmapFactory.decodeFile(params[0], options);
			
			return GalleryUtils.insertImage(getActivity().getContentResolver(), bitmap, "", "");
		}
		
		@Override
		protected void onPostExecute(String url) {
    		// A null or empty URL from insertImage counts as failure (0); any other string counts
    		// as success (1).
    		if (url == null || url.isEmpty()) {
    			savePhotoResults.put(_tag, 0);
    		} else {
    			savePhotoResults.put(_tag, 1);
    		}
		}
    }
}
