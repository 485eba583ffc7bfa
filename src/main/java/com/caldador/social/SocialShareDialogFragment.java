/*
 * Shows a dialog that previews one post (image, message, link) and offers a button for each
 * requested social service to share it, plus a log-out control for services that are logged in.
 * The constructor keeps the post and the service table in static fields, so a fragment recreated
 * through the empty constructor finds them again. onCreateView builds an adapter for each service
 * name, drops the services that cannot be built or are unavailable, and then syncs the buttons. A
 * tap picks a sharing mode from what the adapter reports and the chosen SharingModeSelection, then
 * shares directly or logs in first. Adapter callbacks arrive through the SocialAdapter.Listener
 * methods, which update progress and buttons and pass share results to an optional Listener.
 */
package com.caldador.social;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class SocialShareDialogFragment extends DialogFragment implements SocialAdapter.Listener {
    /**
     * Steers sharingModeForAdapter: each constant's rule is tried there first, and any case its
     * rule does not settle falls through to the same fixed preference order of modes, which is all
     * that ANY_WITHOUT_LOGGING_IN uses.
     */
    public enum SharingModeSelection {
        /** Sharing silently if the service supports it. */
        SILENT_IF_AVAILABLE,
        /** Sharing silently if the service supports it and either no connection is needed
         * or a user is already logged in. */
        SILENT_IF_LOGGED_IN,
        /** Preferring a sharing mode that needs no connection. */
        ANY_WITHOUT_LOGGING_IN,
        /** Sharing using UI if the service supports it. */
        WITH_UI_IF_AVAILABLE
    }

    /**
     * Per-service state kept across taps and callbacks: the adapter once built, whether a login
     * started by a tap must be followed by a post and in which mode, and whether this service has
     * already posted, which keeps its button disabled.
     */
    private class ServiceInfo {
        public String serviceName;
        public SocialAdapter adapter;
        public boolean postAfterLogin;
        public SocialAdapter.SharingMode postAfterLoginMode;
        public boolean isPosted;

        public ServiceInfo(String inServiceName) {
            serviceName = inServiceName;
            // Only a starting value; actionPost overwrites it before any login it starts.
            postAfterLoginMode = SocialAdapter.SharingMode.WithoutUI;
        }

        /**
         * Returns false when the service cannot be used, and the caller then drops it: a null or
         * unrecognised name leaves adapter null, and an adapter that reports its service
         * unavailable is rejected too. An adapter that already exists, as after recreation, is
         * kept and only rewired to the new listener, returning true without another availability
         * check. A new adapter gets its listener before restoreSession, so any callback from
         * restoring the session reaches this fragment.
         */
        public boolean createAdapter(SocialAdapter.Listener listener) {
            boolean res = true;
            if (adapter != null) {
                adapter.setListener(listener);
            } else {
                if(serviceName == null) {
                    return false;
                }
                if(serviceName.equals("Facebook")) {
                    adapter = new SocialAdapterFacebook(_fbAppId);
                } else if(serviceName.equals("Twitter")) {
                    adapter = new SocialAdapterTwitter(_twConsumerKey, _twConsumerSecret);
                } else if(serviceName.equals("GooglePlus")) {
                    adapter = new SocialAdapterGooglePlus();
                } else if(serviceName.equals("Vkontakte")) {
                    adapter = new SocialAdapterVkontakte(_vkAppId);
                }
                if(adapter == null) {
                    res = false;
                } else if(adapter.isServiceAvailable() == false) {
                    res = false;
                } else {
                    adapter.setListener(listener);
                    adapter.restoreSession();
                }
            }
            return res;
        }
    }
    /**
     * Static so the post outlives one fragment instance; each call of the full constructor
     * replaces it and the service table for all instances.
     */
    private static SocialPost _post;
    /**
     * Keyed by the service names passed in, so duplicate names collapse into one entry.
     */
    private static HashMap<String, ServiceInfo> _services;
    /**
     * A format string; actionLogOut fills its %s with the service name.
     */
    private String _logOutMessage;
    private String _logOutYes;
    private String _logOutNo;
    private String _title;
    private SharingModeSelection _sharingModeSelection;
    private final String LOG_TAG = "ShareDialog";
    private View _view;
    private ImageView _ivImage;
    private TextView _tvMessage;
    private TextView _tvLink;
    private String _fbAppId;
    private String _twConsumerKey;
    private String _twConsumerSecret;
    private String _vkAppId;
    /**
     * Not written to the saved state, so a recreated instance has no listener until setListener is
     * called again.
     */
    private Listener _listener;

	/**
	 * Each service name gets a fresh ServiceInfo with no adapter yet; adapters are built later in
	 * onCreateView. The services list is iterated, so it must not be null.
	 */
	public SocialShareDialogFragment(String title, ArrayList<String> services,
                                     SharingModeSelection sharingModeSelection, SocialPost post) {
        _title = title;
		_sharingModeSelection = sharingModeSelection;
		_post = post;
		_logOutMessage = "Do You want to log out %s?";
		_logOutYes = "Yes";
		_logOutNo = "No"; 
		
		_services = new HashMap<String, ServiceInfo>();
		
		for(String serviceName: services) {
			ServiceInfo info = new ServiceInfo(serviceName);
			_services.put(serviceName, info);
		}
	}

    /**
     * Used when the framework recreates the fragment. Fields not in the saved state start null,
     * while the static post and services carry over, unless the process was killed meanwhile.
     */
    public SocialShareDialogFragment() {
    }

    @SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// After the process was killed the static post and services are gone, so the dialog can't
		// be rebuilt and closes.
		if(_post == null) {
			setShowsDialog(false);
			dismiss();
			return null;
		}

		// Restores what onSaveInstanceState wrote; the key "preferSilentMode" holds the enum's
		// name, which valueOf turns back into a SharingModeSelection.
		if(savedInstanceState != null) {
            _title = savedInstanceState.getString("title");
            _sharingModeSelection = SharingModeSelection.valueOf(savedInstanceState.getString("preferSilentMode"));
            _logOutMessage = savedInstanceState.getString("logOutMessage");
            _logOutYes = savedInstanceState.getString("logOutYes");
            _logOutNo = savedInstanceState.getString("logOutNo");
		}
		
		// The title is set, or the title feature is dropped, before the inflated view becomes the
		// dialog's content, since a window feature must be requested before content is attached.
		Dialog dialog = getDialog();
		if(_title != null) {
            dialog.setTitle(_title);
        } else {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

		_view = inflater.inflate(R.layout.share_dialog, null);
		
        _ivImage = (ImageView) _view.findViewById(R.id.ivImage);
		_tvMessage = (TextView) _view.findViewById(R.id.tvMessage);
		_tvLink = (TextView) _view.findViewById(R.id.tvLink);

		// The loop works on a copy of the keys because it removes entries from the map, which
		// would break iteration over the live key set.
		ArrayList<String> keys =  new ArrayList<String>(SocialShareDialogFragment._services.keySet());
		for(String serviceName: keys) {
			ServiceInfo info = SocialShareDialogFragment._services.get(serviceName);
			// Passing this fragment as the listener also rewires adapters kept from an earlier
			// instance to the current one.
			boolean result = info.createAdapter(this);
			if(result == false) {
				_services.remove(serviceName);
			}
		}
		
		fillPostPreview();
		
		// Runs after unusable services were removed, so their rows are hidden.
		updateAllServicesButtons();
		
		return _view;
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", _title);
        // The post and service table are not saved here; they survive only through the static
        // fields.
        outState.putString("preferSilentMode", _sharingModeSelection.toString());
        outState.putSerializable("logOutMessage", _logOutMessage);
        outState.putSerializable("logOutYes", _logOutYes);
        outState.putSerializable("logOutNo", _logOutNo);
    }

    /**
     * Runs on every resume, so the width limit is applied again each time the dialog comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Limit the dialog size once its layout is known, then stop listening
        getDialog().getWindow().getDecorView().getViewTreeObserver()
            .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    updateLayout();
                    getDialog().getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The listener is told before the shared post and services are cleared. Only a cancel
        // clears them, not a plain dismiss. The service table is emptied, not dropped, because a
        // post or login still in progress reports back here later.
        super.onCancel(dialog);
        if(_listener != null) {
            _listener.onDismissed(this);
        }
        _services = new HashMap<String, ServiceInfo>();
        _post = null;
    }

    /**
     * Caps the dialog width at 440 dp or the screen width, whichever is smaller, and lets the
     * height wrap its content. Pixel widths are turned into dp by dividing by density, compared,
     * and the cap is multiplied back into pixels. Example: at density 2 a 1080 px screen is 540
     * dp, so the cap is 440 dp; a decor view 1000 px wide is 500 dp, over the cap, so the width
     * becomes 880 px. A dialog already narrower keeps its width.
     */
    private void updateLayout() {
        final int MAX_DIALOG_WIDTH = 440;
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        Display display = window.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        float density = getResources().getDisplayMetrics().density;
        int screenWidth = (int) (metrics.widthPixels / density);
        int viewWidth = (int) (window.getDecorView().getWidth() / density);
        int newMaxDialogWidth = screenWidth > MAX_DIALOG_WIDTH ? MAX_DIALOG_WIDTH : screenWidth;
        WindowManager.LayoutParams params = window.getAttributes();
        if(viewWidth > newMaxDialogWidth) {
            params.width = (int) (newMaxDialogWidth * density);
        }
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    public void setListener(Listener listener) {
        this._listener = listener;
    }

    public Listener getListener() {
        return _listener;
    }

	/**
	 * Must be called before onCreateView to take effect, since the values are read from the fields
	 * when the dialog is built; message needs a %s for the service name.
	 */
	public void setLogOutMessage(String message, String yes, String no) {
		_logOutMessage = message;
		_logOutYes = yes;
		_logOutNo = no;
	}

    /**
     * The key setters only store values; createAdapter reads them when it builds a new adapter in
     * onCreateView, so they must be set before the dialog is shown.
     */
    public void setFacebookKeys(String appId) {
        _fbAppId = appId;
    }

    public void setTwitterKeys(String consumerKey, String consumerSecret) {
        _twConsumerKey = consumerKey;
        _twConsumerSecret = consumerSecret;
    }

    public void setVkontakteKeys(String appId) {
        _vkAppId = appId;
    }

    /**
     * Each part of the post shows only when present: a null image, or a null or empty message or
     * link, hides its view with GONE so it takes no space.
     */
    private void fillPostPreview() {
		if(_post.image != null) {
			_ivImage.setImageBitmap(_post.image);
			_ivImage.setVisibility(View.VISIBLE);
		} else {
			_ivImage.setVisibility(View.GONE);
		}
		
		if(_post.message != null && _post.message.isEmpty() == false) {
			_tvMessage.setText(_post.message);
			_tvMessage.setVisibility(View.VISIBLE);
		} else {
			_tvMessage.setVisibility(View.GONE);			
		}
		
		if(_post.link != null && _post.link.isEmpty() == false) {
			_tvLink.setText(_post.link);
			_tvLink.setVisibility(View.VISIBLE);
		} else {
			_tvLink.setVisibility(View.GONE);						
		}		
	}
	
	/**
	 * Visits all four known services, so the rows of services absent from _services are hidden.
	 */
	private void updateAllServicesButtons() {
		updateServiceButton("Facebook");
		updateServiceButton("Twitter");
		updateServiceButton("GooglePlus");
		updateServiceButton("Vkontakte");
	}

	/**
	 * Views are found by tag, the service name plus a suffix such as "_button"; the click handlers
	 * recover the name from the tag's text before the first underscore.
	 */
	private void updateServiceButton(String serviceName) {
		RelativeLayout root = (RelativeLayout)_view.findViewWithTag(serviceName + "_root");
		ImageButton button = (ImageButton)_view.findViewWithTag(serviceName + "_button");
		ImageButton logOut = (ImageButton)_view.findViewWithTag(serviceName + "_logout");
		ImageView posted = (ImageView)_view.findViewWithTag(serviceName + "_posted");

		ServiceInfo info = _services.get(serviceName);
		if(info == null) {
			// The service is not in use, so its button is hidden
			root.setVisibility(View.GONE);
		} else {
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					actionPost(v);
				}
			});

			logOut.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					actionLogOut(v);
				}
			});
			
			boolean isLoggedIn = info.adapter.isLoggedIn();
			boolean isPosted = info.isPosted;
			
			logOut.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
			posted.setVisibility(isPosted ? View.VISIBLE : View.GONE);
			// Once isPosted is set for a service its button stays disabled, and the posted mark
			// shows.
			button.setEnabled(isPosted ? false : true);
		}
	}
	
	private void showPostingProgress(String serviceName) {
		ProgressBar progress = (ProgressBar)_view.findViewWithTag(serviceName + "_progress");
		if(progress != null) {
			progress.setVisibility(View.VISIBLE);
		}
	}	

	/**
	 * INVISIBLE instead of GONE keeps the row's layout from shifting; in both progress helpers a
	 * row without a progress view is skipped.
	 */
	private void hidePostingProgress(String serviceName) {
		ProgressBar progress = (ProgressBar)_view.findViewWithTag(serviceName + "_progress");
		if(progress != null) {
			progress.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * The tapped view's tag names the service; a tag naming no service in the table does nothing
	 * and shows no progress.
	 */
	public void actionPost(View v) {
		String tag = (String)v.getTag();
		String serviceName = serviceNameFromTag(tag);
		
		ServiceInfo info = _services.get(serviceName);
		if(info != null) {
			showPostingProgress(serviceName);
			
			SocialAdapter.SharingMode sharingMode = sharingModeForAdapter(info.adapter);
			
			// A mode that cannot be used now triggers a login. onLogInSuccess then posts with
			// postAfterLoginMode, the mode chosen here. The progress stays visible until a
			// callback hides it.
			if(info.adapter.canShareWithMode(sharingMode)) {
				sendPostWithInfo(info, sharingMode);
			} else {
				info.postAfterLogin = true;
				info.postAfterLoginMode = sharingMode;
				info.adapter.logIn();
			}
		}
	}

	/**
	 * Asks for confirmation in an AlertDialog built on the activity from SocialUIHelper; only Yes
	 * calls logOut, and the row is refreshed later by onLogOutSuccess or onLogOutError. Example:
	 * with the default message and Twitter the prompt reads "Do You want to log out Twitter?".
	 */
	public void actionLogOut(View v) {
		String tag = (String)v.getTag();
		String serviceName = serviceNameFromTag(tag);
		
		final ServiceInfo info = _services.get(serviceName);
		if(info != null) {
			String message = String.format(_logOutMessage, info.serviceName);
			AlertDialog.Builder builder = new AlertDialog.Builder(SocialUIHelper.getCurrentActivity());
			builder.setMessage(message);
			builder.setNegativeButton(_logOutNo, null);
			builder.setPositiveButton(_logOutYes, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					info.adapter.logOut();
				}
			});
			builder.show();
		}
	}
	
	/**
	 * Returns the text before the first underscore, so "Twitter_button" gives "Twitter"; a tag
	 * without an underscore gives null, which matches no entry in the table.
	 */
	private String serviceNameFromTag(String serviceTag) {
		int index = serviceTag.indexOf("_");
		if(index == -1) {
			return null;
		}
		return serviceTag.substring(0, index);
	}
	
	/**
	 * Clearing postAfterLogin first keeps a later login success from posting the same post again.
	 */
	private void sendPostWithInfo(ServiceInfo info, SocialAdapter.SharingMode sharingMode) {
		info.postAfterLogin = false;
		info.adapter.share(_post, sharingMode);
	}
	
	/**
	 * Picks a mode from what the adapter reports for each mode (NotAvailable, ConnectionNeeded or
	 * ConnectionNotNeeded) and from _sharingModeSelection. WITH_UI_IF_AVAILABLE takes WithUI
	 * whenever it is available; the two silent selections take WithoutUI when it is available,
	 * SILENT_IF_LOGGED_IN only if no connection is needed or the adapter is logged in. Otherwise
	 * the first mode needing no connection wins in the order WithoutUI, WithUI, UsingApp, then the
	 * first needing a connection in the same order, with WithoutUI as the last resort.
	 */
	private SocialAdapter.SharingMode sharingModeForAdapter(SocialAdapter adapter) {
		SocialAdapter.SharingMode mode;
		
		SocialAdapter.SharingInfo withUIInfo = adapter.getSharingModeInfo(SocialAdapter.SharingMode.WithUI);
		SocialAdapter.SharingInfo withoutUIInfo = adapter.getSharingModeInfo(SocialAdapter.SharingMode.WithoutUI);
		
		if(withUIInfo != SocialAdapter.SharingInfo.NotAvailable && _sharingModeSelection == SharingModeSelection.WITH_UI_IF_AVAILABLE) {
			mode = SocialAdapter.SharingMode.WithUI;
		} else {
			if(withoutUIInfo != SocialAdapter.SharingInfo.NotAvailable) {
				if(_sharingModeSelection == SharingModeSelection.SILENT_IF_AVAILABLE) {
					return SocialAdapter.SharingMode.WithoutUI;
				} else if(_sharingModeSelection == SharingModeSelection.SILENT_IF_LOGGED_IN) {
					if(withoutUIInfo == SocialAdapter.SharingInfo.ConnectionNotNeeded || adapter.isLoggedIn()) {
						return SocialAdapter.SharingMode.WithoutUI;
					}
				}
			}
			
			// Example: SILENT_IF_LOGGED_IN with a logged-out user, WithoutUI needing a connection
			// and WithUI needing none skips the early return and ends here with WithUI.
			if(withoutUIInfo == SocialAdapter.SharingInfo.ConnectionNotNeeded) {
				mode = SocialAdapter.SharingMode.WithoutUI;
			} else if(withUIInfo == SocialAdapter.SharingInfo.ConnectionNotNeeded) {
				mode = SocialAdapter.SharingMode.WithUI;
			} else {
				SocialAdapter.SharingInfo appPostingInfo = adapter.getSharingModeInfo(SocialAdapter.SharingMode.UsingApp);
				if(appPostingInfo == SocialAdapter.SharingInfo.ConnectionNotNeeded) {
					mode = SocialAdapter.SharingMode.UsingApp;
				} else if(withoutUIInfo == SocialAdapter.SharingInfo.ConnectionNeeded) {
                    mode = SocialAdapter.SharingMode.WithoutUI;
                } else if(withUIInfo == SocialAdapter.SharingInfo.ConnectionNeeded) {
					mode = SocialAdapter.SharingMode.WithUI;
				} else if(appPostingInfo == SocialAdapter.SharingInfo.ConnectionNeeded) {
					mode = SocialAdapter.SharingMode.UsingApp;
				} else { // no mode is available
					mode = SocialAdapter.SharingMode.WithoutUI;
				}
			}
		}
		return mode;
	}
	
	@Override
	public void onSessionRestored(SocialAdapter sender) {
		Log.v(LOG_TAG, sender.getServiceName() + " - Session restored");
		updateServiceButton(sender.getServiceName());		
	}

	@Override
	public void onLogInError(SocialAdapter sender, Object userData, String errorMessage) {
		Log.v(LOG_TAG, sender.getServiceName() + " - LogIn Error");
		
		String serviceName = sender.getServiceName();
		hidePostingProgress(serviceName);
		updateServiceButton(serviceName);
	}

	@Override
	public void onLogInSuccess(SocialAdapter sender, Object userData) {
		Log.v(LOG_TAG, sender.getServiceName() + " - LogIn Success");

		String serviceName = sender.getServiceName();
		updateServiceButton(serviceName);

		ServiceInfo info = _services.get(serviceName);
		if(info != null && info.postAfterLogin != false) {
			sendPostWithInfo(info, info.postAfterLoginMode);
		} else {
			hidePostingProgress(serviceName);
		}
	}

	@Override
	public void onLogOutError(SocialAdapter sender, Object userData, String errorMessage) {
		Log.v(LOG_TAG, sender.getServiceName() + " - LogOut Error");
		updateServiceButton(sender.getServiceName());
	}

	@Override
	public void onLogOutSuccess(SocialAdapter sender, Object userData) {
		Log.v(LOG_TAG, sender.getServiceName() + " - LogOut Success");
		updateServiceButton(sender.getServiceName());		
	}

	@Override
	public void onSendPostError(SocialAdapter sender, SocialPost post,
			Object userData, String errorMessage) {
		Log.v(LOG_TAG, sender.getServiceName() + " - Post Error");

		String serviceName = sender.getServiceName();
		hidePostingProgress(serviceName);

		if(_listener != null) {
			_listener.onShareError(this, post, serviceName, errorMessage, userData);
		}
	}

	@Override
	public void onSendPostSuccess(SocialAdapter sender, SocialPost post, Object userData) {
		Log.v(LOG_TAG, sender.getServiceName() + " - Post Success");

		String serviceName = sender.getServiceName();

		ServiceInfo info = _services.get(serviceName);
		if(info != null) {
			info.isPosted = true;
		} 

		hidePostingProgress(serviceName);
		updateServiceButton(serviceName);

		if(_listener != null) {
			_listener.onShareSuccess(this, post, serviceName);
		}
	}

    /**
     * Abstract with empty methods so a caller overrides only the events it needs; onDismissed is
     * sent from onCancel.
     */
    public abstract static class Listener {
        public void onShareSuccess(SocialShareDialogFragment sender, SocialPost post, String serviceName) {
        }
        public void onShareError(SocialShareDialogFragment sender, SocialPost post, String serviceName, String errorMessage, Object userData) {
        }
        public void onDismissed(SocialShareDialogFragment sender) {
        }
    }
}
