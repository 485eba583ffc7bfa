/*
 * Shows a URL in a title-less dialog whose WebView has JavaScript and zoom controls enabled, and
 * reports page starts, page loads, load errors and a cancel to an optional listener. The URL may
 * come from the constructor or from setUrl; it loads when the view is created, or at once if the
 * WebView already exists. The listener and URL are written to the saved state so a recreated
 * fragment reads both back before building its view.
 */
package com.caldador.social;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewDialogFragment extends DialogFragment {
	
	/**
	 * Parcelable only so onSaveInstanceState can put it in a Bundle; its event methods do nothing
	 * by default, so subclasses override just the events they need. writeToParcel writes no data,
	 * so no subclass field is put into the parcel.
	 */
	public abstract static class WebViewDialogListener implements Parcelable {
		public void onPageStarted(WebViewDialogFragment sender, String url) {
		}
		public void onPageLoaded(WebViewDialogFragment sender, String url) {
		}
		public void onError(WebViewDialogFragment sender, int errorCode, String description, String failingUrl) {	
		}
		public void onCancel(WebViewDialogFragment sender) {	
		}

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }
    }
	
	private WebViewDialogListener _listener;
	private String _url;
	/**
	 * Lets the anonymous WebViewClient pass this fragment to the listener; it is set in
	 * onCreateView before the client is installed.
	 */
	private WebViewDialogFragment _sender;
	private WebView _webView;

    public WebViewDialogFragment(String url) {
        super();
        setUrl(url);
    }

    public WebViewDialogFragment() {
    }

    @SuppressWarnings("deprecation")
	@SuppressLint({ "SetJavaScriptEnabled", "InflateParams" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reads back the values onSaveInstanceState wrote, replacing anything the empty
		// constructor left unset.
		if(savedInstanceState != null) {
			_listener = savedInstanceState.getParcelable("listener");
			_url = savedInstanceState.getString("url");
		}
				
		Dialog dialog = getDialog();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		View view = inflater.inflate(R.layout.web_view, null);
		
		_sender = this;
		
		_webView = (WebView) view.findViewById(R.id.webView);
		_webView.getSettings().setJavaScriptEnabled(true);
		_webView.getSettings().setBuiltInZoomControls(true);

		_webView.setWebViewClient(new WebViewClient() {
		    @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
		        super.onPageStarted(view, url, favicon);
		        if(_listener != null) {
                    _listener.onPageStarted(_sender, url);
                }
            }

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if(_listener != null) {
					_listener.onPageLoaded(_sender, url);
				}
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				if(_listener != null) {
					_listener.onError(_sender, errorCode, description, failingUrl);
				}				
			}
		});

		// Loads here only when a URL is already known; a URL given later is loaded by setUrl.
		if(_url != null) {
			_webView.loadUrl(_url);
		}
		
		return view;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("listener", _listener);
		outState.putString("url", _url);
	}
	
    /**
     * Only a cancel, such as a back press, reaches the listener; a dismiss from code does not call
     * it.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
    	super.onCancel(dialog);
    	if(_listener != null) {
    		_listener.onCancel(this);
    	}
    }
    
	public String getUrl() {
		return _url;
	}

	/**
	 * Before onCreateView the WebView is null, so the URL is only stored and loaded once the view
	 * exists; afterwards it loads at once. A null URL is stored but never loaded.
	 */
	public void setUrl(String url) {
		this._url = url;
		
		if(this._url != null && _webView != null) {
			_webView.loadUrl(_url);
		}
	}

	public WebViewDialogListener getListener() {
		return _listener;
	}

	public void setListener(WebViewDialogListener listener) {
		this._listener = listener;
	}

}
