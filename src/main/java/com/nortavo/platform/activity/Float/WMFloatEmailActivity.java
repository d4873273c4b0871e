/*
 * Message center page with a list of messages and a detail pane in one layout, only one shown at a
 * time. onCreate asks EmailPresenter to load the messages, and refresh, the FloatCallback entry,
 * posts to a main-thread handler that builds a new list adapter from the presenter's list. Tapping
 * a row stores its id and position in the presenter, marks an unread message read and reports
 * that, then shows its HTML content, where a custom copy tag makes text clickable to copy a value.
 * The remove and back buttons return to the list and rebuild it.
 */
package com.nortavo.platform.activity.Float;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nortavo.platform.api.WMPlatform;
import com.nortavo.platform.common.PlatformUtils;
import com.nortavo.platform.common.ResourceUtil;
import com.nortavo.platform.common.SdkContext;
import com.nortavo.platform.model.WMMessage;
import com.nortavo.platform.presenter.BasePresenter;
import com.nortavo.platform.presenter.Float.EmailPresenter;
import com.nortavo.platform.viewinterface.Float.FloatCallback;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.XMLReader;

/**
 * 邮件界面
 */
public class WMFloatEmailActivity extends WMFloatBaseActivity implements FloatCallback {
    /**
     * Shown by default; hidden while detailLayout is visible, and the two are always switched
     * together.
     */
    private ListView listView;

    private EmailListAdapter emailAdapter;

    private LinearLayout detailLayout;
    private TextView detailTitle;
    private TextView detailContent;
    private Button removeButton;
    private Button backToListButton;

    /**
     * The casts to EmailPresenter throughout this class depend on this returning an
     * EmailPresenter.
     */
    @Override
    protected final BasePresenter createPresenter() {
        return new EmailPresenter();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
    }

    //处理html中的copy标签：点击后复制其data属性，并按color属性着色
    final class CopyTagHandler implements Html.TagHandler {

        /**
         * Output offsets of the current copy tag: the start is taken at the opening tag and the
         * end at the closing one, so the span covers the text between them. A nested copy tag
         * would overwrite the start offset.
         */
        private int copyStart = 0;
        private int copyEnd = 0;
        /**
         * Attributes accumulate across tags and are cleared at each opening copy tag, so a copy
         * tag without its own data or color attribute takes none from an earlier one.
         */
        final HashMap<String, String> tagData = new HashMap<String, String>();

        /**
         * Html.fromHtml calls this for tags it does not handle itself, once when the tag opens and
         * once when it closes.
         */
        @Override
        public final void
        handleTag(final boolean opening, final String tag,
                  final Editable output, final XMLReader xmlReader) {
            if (opening && tag.equalsIgnoreCase("copy")) {
                tagData.clear();
            }
            try {
                // TagHandler is not given the tag's attributes, so they are read by reflection
                // from the parser's current element and its SAX-style attribute store.
                Field elementField = xmlReader.getClass().getDeclaredField("theNewElement");
                elementField.setAccessible(true);
                Object element = elementField.get(xmlReader);
                Field attsField = element.getClass().getDeclaredField("theAtts");
                attsField.setAccessible(true);
                Object atts = attsField.get(element);
                Field dataField = atts.getClass().getDeclaredField("data");
                dataField.setAccessible(true);
                String[] attrData = (String[]) dataField.get(atts);
                Field lengthField = atts.getClass().getDeclaredField("length");
                lengthField.setAccessible(true);
                int length = (Integer) lengthField.get(atts);
                // The store keeps five strings per attribute, and slots 1 and 4 hold the local
                // name and the value. For copy data="X" color="blue", length is 2, giving data→X
                // and color→blue.
                for (int i = 0; i < length; i++) {
                    tagData.put(attrData[i * 5 + 1], attrData[i * 5 + 4]);
                }

            } catch (Exception e) {

            }
            if (tag.equalsIgnoreCase("copy")) {
                if (opening) {
                    // Recorded before the tag's text is appended, so it is the span's first
                    // character.
                    copyStart = output.length();
                } else {
                    copyEnd = output.length();
                    // This is null when the tag has no data attribute; a click then copies nothing.
                    final String copyData = tagData.get("data");
                    // Clicks on this span fire only when the TextView uses LinkMovementMethod,
                    // which the item click sets.
                    output.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            if (copyData == null) {
                                return;
                            }
                            ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            cm.setText(copyData);
                            PlatformUtils.showToast("复制成功");
                        }
                    }, copyStart, copyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // If color is missing or empty, the text is red. color="#00FF00" gives green,
                    // while an unparseable name such as "bluish" throws and keeps the red default.
                    String color = tagData.get("color");
                    if (!TextUtils.isEmpty(color)) {
                        int copyColor = Color.RED;
                        try {
                            copyColor = Color.parseColor(color);
                        } catch (IllegalArgumentException e) {
                            // an unrecognised color name leaves the copy text red
                        }
                        output.setSpan(new ForegroundColorSpan(copyColor),
                                copyStart,
                                copyEnd,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        output.setSpan(new ForegroundColorSpan(Color.parseColor("red")),
                                copyStart,
                                copyEnd,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout is chosen before super.onCreate, because the base class inflates whatever
        // layoutName holds at that point.
        layoutName = "wm_activity_float_email";
        if (SdkContext.getInstance().direction == WMPlatform.WMPlatformDirection.Portrait) {
            layoutName = "wm_activity_float_email_portrait";
        }
        super.onCreate(savedInstanceState);
        setTitle("消息中心");

        listView = (ListView) findViewById(ResourceUtil.getId(this, "wm_email_list"));
        detailLayout = (LinearLayout) findViewById(ResourceUtil.getId(this, "wm_email_detail"));
        detailTitle = (TextView) findViewById(ResourceUtil.getId(this, "email_detail_title"));
        detailContent = (TextView) findViewById(ResourceUtil.getId(this, "email_detail_content"));
        // Plain scrolling until a message is opened; the item click replaces it with
        // LinkMovementMethod.
        detailContent.setMovementMethod(ScrollingMovementMethod.getInstance());

        removeButton = (Button) findViewById(ResourceUtil.getId(this, "remove_email_btn"));
        backToListButton = (Button) findViewById(ResourceUtil.getId(this, "back_email_list_btn"));

        ((EmailPresenter) presenter).loadEmails();

        // The position indexes the presenter's list directly, which matches the rows because every
        // adapter is built from that same list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final WMMessage emailModel = ((EmailPresenter) presenter).getEmails().get(position);

                ((EmailPresenter) presenter).setEmailId(emailModel.getId());
                ((EmailPresenter) presenter).setEmailPos(position);
                // Only a value of 0 counts as unread here, so an already-read message causes no
                // readEmail call.
                if (emailModel.getHasRead() == 0) {
                    emailModel.setHasRead(1);
                    List<WMMessage> emails = ((EmailPresenter) presenter).getEmails();
                    // Writes the updated model back at its index so the list the presenter holds
                    // reflects the read state.
                    emails.set(position, emailModel);

                    ((EmailPresenter) presenter).setEmails(emails);
                    ((EmailPresenter) presenter).readEmail();
                }

                detailTitle.setText(emailModel.getTitle());
                // LinkMovementMethod makes the copy spans clickable and still lets the long text
                // scroll.
                detailContent.setMovementMethod(LinkMovementMethod.getInstance());
                detailContent.setText(Html.fromHtml(emailModel.getContent(), null, new CopyTagHandler()));
                // The TextView keeps its previous scroll offset, so each newly opened message is
                // reset to its top.
                detailContent.scrollTo(0, 0);
                listView.setVisibility(View.GONE);
                detailLayout.setVisibility(View.VISIBLE);
            }
        });


        // Removal acts on the message chosen by the last item click, whose id and position were
        // stored in the presenter.
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((EmailPresenter) presenter).removeEmail();

                detailLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);

                // Rebuilding the list drops the removed row.
                handler.sendEmptyMessage(1);
            }
        });

        backToListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                detailLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);

                // Rebuilding here also clears the new marker and highlight from a message just
                // read.
                handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * A new adapter is built on every refresh instead of notifying the old one; this runs on the
     * main thread, so refresh can be called from other threads.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {

            // Only what == 1 is acted on; other messages are ignored.
            switch (message.what) {
                case 1:
                    emailAdapter = new EmailListAdapter(WMFloatEmailActivity.this, ((EmailPresenter) presenter).getEmails());
                    listView.setAdapter(emailAdapter);
                    break;
            }
            return false;
        }
    });

    /**
     * Callable from any thread, because the adapter rebuild runs through the main-thread handler.
     */
    @Override
    public final void refresh() {
        handler.sendEmptyMessage(1);
    }

    /**
     * Keeps the list reference it is given, so the rows are the presenter's list at the time the
     * adapter was built.
     */
    public final class EmailListAdapter extends BaseAdapter {
        private List<WMMessage> emails;
        private Context context;

        public EmailListAdapter(Context context, List<WMMessage> emails) {
            this.emails = emails;
            this.context = context;
        }

        @Override
        public final int getCount() {
            return emails.size();
        }

        @Override
        public final Object getItem(int position) {
            return getEmailAt(position);
        }

        private WMMessage getEmailAt(int position) {
            return emails.get(position);
        }

        @Override
        public final long getItemId(int position) {
            // The row id is just its position, matching the position-based lookup in the item
            // click.
            return position;
        }


        /**
         * A fresh row is inflated on every call and the recycled view passed in is ignored. Row
         * height is a quarter of the list in landscape and a sixth in portrait, minus 2: a
         * 600-pixel-high list gives 148 and 98.
         */
        @Override
        public final View getView(final int position, View view, ViewGroup parent) {
            // 载入邮件条目的布局
            view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "wm_email_item"), null);

            // 设置item的高度
            if (SdkContext.getInstance().direction == WMPlatform.WMPlatformDirection.Landscape) {
                view.setLayoutParams(new AbsListView.LayoutParams(listView.getWidth(), listView.getHeight() / 4 - 2));
            } else {
                view.setLayoutParams(new AbsListView.LayoutParams(listView.getWidth(), listView.getHeight() / 6 - 2));
            }

            TextView titleTextView = (TextView) view.findViewById(ResourceUtil.getId(context, "wm_email_title"));
            TextView contentTextView = (TextView) view.findViewById(ResourceUtil.getId(context, "wm_email_content"));
            ImageView newImageView = (ImageView) view.findViewById(ResourceUtil.getId(context, "wm_email_title_new"));

            WMMessage emailModel = getEmailAt(position);
            // Any value other than 1 shows the new marker and the notice background; a read row
            // keeps the layout's default background.
            if (emailModel.getHasRead() != 1) {
                newImageView.setVisibility(View.VISIBLE);
                view.setBackgroundResource(ResourceUtil.getDrawableId(context, "wm_email_notice_item_bg"));
            } else {
                newImageView.setVisibility(View.GONE);
            }

            // 设置标题,和内容
            String title = emailModel.getTitle();
            String content = emailModel.getContent();
            titleTextView.setText(title);
            // The preview is parsed without CopyTagHandler, so copy tags show only their text
            // here, with no color and no click.
            contentTextView.setText(Html.fromHtml(content));
            return view;
        }
    }
}
