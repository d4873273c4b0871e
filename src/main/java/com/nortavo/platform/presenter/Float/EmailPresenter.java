/*
 * Fetches the logged-in user's in-site messages and marks or deletes one of them on the server.
 * loadEmails replaces the emails list and refreshes the view only when the response is completed,
 * so emails stays null until then. readEmail and removeEmail act on whatever emailId, and for
 * removal emailPos, the caller set beforehand, so the setters must run first. The read and remove
 * requests only log their outcome and never touch the view.
 */
package com.nortavo.platform.presenter.Float;

import com.nortavo.platform.common.PlatformUtils;
import com.nortavo.platform.common.ServerConfig;
import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.listener.WMHttpCallback;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMHttpEntity;
import com.nortavo.platform.model.WMMessage;
import com.nortavo.platform.presenter.BasePresenter;
import com.nortavo.platform.request.MessageListRequest;
import com.nortavo.platform.request.SimpleRequest;
import com.nortavo.platform.viewinterface.Float.FloatCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 站内信presenter
 */

public final class EmailPresenter extends BasePresenter<FloatCallback> {
    /**
     * 邮件列表
     */
    private List<WMMessage> emails;

    /**
     * 阅读邮件id
     */
    private int emailId;

    /**
     * 删除邮件位置
     */
    private int emailPos;

    public List<WMMessage> getEmails() {
        return emails;
    }

    public void setEmails(List<WMMessage> wmEmailList) {
        this.emails = wmEmailList;
    }

    public void setEmailId(int emailId) {
        this.emailId = emailId;
    }

    public void setEmailPos(int emailPos) {
        this.emailPos = emailPos;
    }

    /**
     * 加载邮件列表
     */
    public void loadEmails() {
        Map<String, String> params = PlatformUtils.getLoginParams();
        String url = ServerConfig.USER_EMAIL_URL;
        new MessageListRequest().get(url, params, new WMHttpCallback() {

            @Override
            public void onSuccess(WMHttpEntity data) {
                // A response that is not completed, or a network failure, leaves the previous list
                // and the view untouched.
                if (data.completed) {
                    setEmails((List) data.data);
                    WMLog.error(getEmails().toString());
                    try {
                        // View calls are wrapped so that an exception from getView() or refresh is
                        // printed rather than escaping the network callback.
                        getView().refresh();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailed(WMError error) {

            }
        });
    }

    /**
     * 阅读邮件
     */
    public void readEmail() {
        HashMap<String, String> args = PlatformUtils.getLoginParams();
        // The message id is appended directly to the base URL: with emailId 42 the request goes to
        // USER_EMAIL_READ_URL followed by "42".
        String nUrl = ServerConfig.USER_EMAIL_READ_URL + emailId;
        new SimpleRequest().post(nUrl, args, new WMHttpCallback() {
            @Override
            public void onSuccess(WMHttpEntity data) {
                WMLog.info("readEmail success");
            }

            @Override
            public void onFailed(WMError error) {
                WMLog.info("readEmail error," + error.toString());
            }
        });
    }

    /**
     * 删除邮件
     */
    public void removeEmail() {
        // emailPos is an int, so List.remove(int) removes by index. The local entry is removed
        // before the request is sent and is not restored if the server call fails. emails must
        // already be loaded, or this throws.
        emails.remove(emailPos);
        HashMap<String, String> args = PlatformUtils.getLoginParams();
        String nUrl = ServerConfig.USER_EMAIL_REMOVE_URL + emailId;
        new SimpleRequest().post(nUrl, args, new WMHttpCallback() {
            @Override
            public void onSuccess(WMHttpEntity data) {
                WMLog.info("removeEmail success");
            }

            @Override
            public void onFailed(WMError error) {
                WMLog.info("removeEmail error," + error.toString());
            }
        });
    }
}
