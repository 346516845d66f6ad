/*
 * Shows a page in a WebView: the HTML passed in the "data" extra when it is non-empty, otherwise
 * the URL in the "link" extra; the header's left button closes the screen.
 */
package com.welnonor.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.welnonor.baseui.BaseActivity;

public class MyWebView extends BaseActivity implements View.OnClickListener{

private String data;
private WebView news_webview;
private String link;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setBaseContent(R.layout.mywebview);
        hideFooter();
        setTitleStr("示例商城");
       getLeftBtn().setOnClickListener(this);
       Intent intent = getIntent();
       data = intent.getStringExtra("data");
       link = intent.getStringExtra("link");
       init();
       news_webview.getSettings().setJavaScriptEnabled(true);
	}
	
	private void init(){
		news_webview = (WebView) findViewById(R.id.webview);
		 if ( data != null && !"".equals(data)){  
			 // With a null base URL the HTML is rendered as UTF-8, and relative links in it have
			 // no base to resolve against.
			 news_webview.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);  
		  }else{
			  news_webview.loadUrl(link);
		  }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.left_btn:
			finish();
			break;
		}
	}
	

}
