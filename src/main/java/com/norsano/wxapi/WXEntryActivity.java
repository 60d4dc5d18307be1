/*
 * Declares no members, so all behavior comes from WXCallbackActivity.
 */
package com.norsano.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
