/*
 * Shows one conversation and keeps it current. onCreate looks up the conversation for the intent's
 * chat id and finishes at once if there is none; otherwise it loads the latest page, wires the
 * list, the send button and the "+" panel, then subscribes to message and transfer events.
 * mMessages is the one list the message adapter reads: loadEarlier inserts older pages at its
 * start, while sendText and the subscriptions append or replace entries, all on the main thread.
 * The panel's functions come from ChatBottomFunctionFactory, refreshed from the local app menus
 * and again after AppMenuManager's network update succeeds; onDestroy releases the subscriptions,
 * the load listener and the functions.
 */
package com.nd.module_im.im.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.module_im.IMGlobalVariable;
import com.nd.module_im.NameCache;
import com.nd.module_im.R;
import com.nd.module_im.appFactoryComponent.IMComponent;
import com.nd.module_im.chatfilelist.ChatFileSdk;
import com.nd.module_im.chatfilelist.bean.TransmitDentry;
import com.nd.module_im.im.util.AppMenuManager;
import com.nd.module_im.im.widget.chat_listitem.ChatListItemView_Tip;
import com.nd.module_im.im.widget.chat_listitem.DefaultMessageViewCreator;
import com.nd.module_im.viewInterface.chat.bottomMenu.BottomFunction_AppMenu_Group;
import com.nd.module_im.viewInterface.chat.bottomMenu.BottomFunction_AppMenu_Psn;
import com.nd.module_im.viewInterface.chat.bottomMenu.ChatBottomFunctionFactory;
import com.nd.module_im.viewInterface.chat.bottomMenu.IBottomFunction;
import com.nd.module_im.viewInterface.chat.bottomMenu.IBottomFunctionDataSwitcher;
import com.nd.module_im.viewInterface.chat.chatListItem.IChatListItem;
import com.nd.module_im.viewInterface.chat.chatListItem.IMessageViewCreator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.core.im.MessageDispatcher;
import nd.sdp.android.im.core.im.messageImpl.TextMessageImpl;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.conversation.IConversation;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

/**
 * The chat with one user (page chat?id=&lt;uid&gt;): the conversation's messages, drawn by the
 * message view creator and kept up to date as they are sent, received and downloaded (the latest
 * page first, earlier ones when the list reaches its top); a text box that sends; and the "+"
 * panel of the chat functions offered in this conversation.
 */
public class ChatActivity extends AppCompatActivity implements IBottomFunctionDataSwitcher {

    /**
     * Messages asked for per loadEarlier call; a page shorter than this means the history is
     * exhausted.
     */
    private static final int PAGE = 20;

    /**
     * Chooses each message's row view type and view; its highest type value also fixes the
     * adapter's view type count.
     */
    private final IMessageViewCreator mViewCreator = new DefaultMessageViewCreator();
    /**
     * Ordered as shown, top to bottom: earlier pages go in at index 0 and new messages at the end,
     * so index 0 is always the anchor for the next earlier page.
     */
    private final List<ISDPMessage> mMessages = new ArrayList<>();
    /**
     * Holds every event subscription, so the single unsubscribe in onDestroy ends them all.
     */
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();
    private IConversation mConversation;
    private MessageAdapter mAdapter;
    private FunctionAdapter mFunctionAdapter;
    private EditText mInput;
    private GridView mFunctions;
    /**
     * Set once a page comes back short; after that loadEarlier no longer queries the conversation.
     */
    private boolean mAllLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_chat_activity_chat);
        String chatterUri = getIntent().getStringExtra(IMComponent.KEY_CHAT_ID);
        setTitle(NameCache.instance.getName(this, chatterUri));
        mConversation = _IMManager.instance.getConversation(chatterUri);
        // Returning here leaves mFunctionAdapter null, which is why onDestroy checks it before
        // touching the functions.
        if (mConversation == null) {
            finish();
            return;
        }
        mAdapter = new MessageAdapter();
        ListView list = (ListView) findViewById(R.id.lv_chat);
        list.setAdapter(mAdapter);
        // With mMessages still empty the anchor is null, so this first call fetches the latest
        // page.
        loadEarlier();
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads only when the top row is on screen, at least one row is visible and the
                // list is longer than the screen. For example, with 20 rows and 8 visible,
                // reaching row 0 loads; if all 20 fit on screen, nothing loads.
                if (firstVisibleItem == 0 && visibleItemCount > 0 && visibleItemCount < totalItemCount) {
                    loadEarlier();
                }
            }
        });

        mInput = (EditText) findViewById(R.id.et_chat_input);
        findViewById(R.id.btn_chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        mFunctions = (GridView) findViewById(R.id.gv_chat_functions);
        mFunctionAdapter = new FunctionAdapter();
        mFunctions.setAdapter(mFunctionAdapter);
        mFunctions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The function gets this activity both as context and as the data switcher, plus
                // the current conversation.
                mFunctionAdapter.getItem(position).onClick(ChatActivity.this, ChatActivity.this, mConversation);
            }
        });
        findViewById(R.id.btn_chat_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFunctions.setVisibility(mFunctions.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        // App menus: the local ones first, again once the network update is in.
        AppMenuManager.getInstance().getAppMenuLocal();
        mFunctionAdapter.refresh();
        // onDestroy sets this listener back to null so the manager no longer calls into a
        // destroyed activity.
        AppMenuManager.getInstance().setOnLoadListener(new AppMenuManager.AppMenuLoadListener() {
            @Override
            public void onSuccess() {
                AppMenuManager.getInstance().getAppMenuLocal();
                mFunctionAdapter.refresh();
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
        // Started only after the listener is set, so a successful update can reach it.
        AppMenuManager.getInstance().updateAppMenu();

        subscribe();
    }

    private void subscribe() {
        // Drops events of other conversations by comparing conversation ids.
        Func1<ISDPMessage, Boolean> ofThisChat = new Func1<ISDPMessage, Boolean>() {
            @Override
            public Boolean call(ISDPMessage message) {
                return mConversation.getConversationId().equals(message.getConversationId());
            }
        };
        // A message that indexOf already finds, such as a sent message whose status changed,
        // replaces its old entry in place; any other message is appended at the end.
        Action1<ISDPMessage> show = new Action1<ISDPMessage>() {
            @Override
            public void call(ISDPMessage message) {
                int index = mMessages.indexOf(message);
                if (index >= 0) {
                    mMessages.set(index, message);
                } else {
                    mMessages.add(message);
                }
                mAdapter.notifyDataSetChanged();
            }
        };
        // The buffer keeps every message and status event, and observeOn moves delivery to the
        // main thread, where mMessages and the adapter may be touched.
        mSubscriptions.add(MessageDispatcher.instance.getMessageReceived().filter(ofThisChat)
                .onBackpressureBuffer().observeOn(AndroidSchedulers.mainThread()).subscribe(show));
        mSubscriptions.add(MessageDispatcher.instance.getMessageStatusChanged().filter(ofThisChat)
                .onBackpressureBuffer().observeOn(AndroidSchedulers.mainThread()).subscribe(show));
        // Each transfer event only redraws the list, so keeping just the latest under backpressure
        // loses nothing.
        Subscription transfers = ChatFileSdk.instance.getTransmit().getTransmitObservable()
                .onBackpressureLatest().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TransmitDentry>() {
                    @Override
                    public void call(TransmitDentry dentry) {
                        mAdapter.notifyDataSetChanged();
                    }
                });
        mSubscriptions.add(transfers);
    }

    private void loadEarlier() {
        if (mAllLoaded) {
            return;
        }
        // The anchor is the oldest message held. For example, with 20 held, this asks for up to 20
        // messages before mMessages.get(0).
        List<ISDPMessage> earlier = mConversation.getEarlierMessages(mMessages.isEmpty() ? null : mMessages.get(0), PAGE);
        // For example, 13 returned means everything is loaded; exactly 20 allows another query
        // later, which may return none.
        mAllLoaded = earlier.size() < PAGE;
        mMessages.addAll(0, earlier);
        mAdapter.notifyDataSetChanged();
    }

    private void sendText() {
        String text = mInput.getText().toString();
        // Whitespace-only input is ignored and left in the box; other text is sent untrimmed,
        // exactly as typed.
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        ISDPMessage message = new TextMessageImpl(text);
        mConversation.sendMessage(message);
        // The status subscription may add the same message as well; both paths check for it, so
        // the message gets a single row whichever comes first.
        if (!mMessages.contains(message)) {
            mMessages.add(message);
        }
        mAdapter.notifyDataSetChanged();
        // The box is cleared only after the message has been handed to the conversation.
        mInput.setText("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each function currently in the panel is told about the resume.
        for (IBottomFunction function : mFunctionAdapter.mItems) {
            function.onActivityResume(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSubscriptions.unsubscribe();
        // Null only when onCreate finished early because there was no conversation.
        if (mFunctionAdapter != null) {
            AppMenuManager.getInstance().setOnLoadListener(null);
            for (IBottomFunction function : mFunctionAdapter.mItems) {
                function.onActivityDestroy(this);
            }
        }
    }

    /** The messages, a row each: rows of one view type are reused for each other. */
    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mMessages.size();
        }

        @Override
        public ISDPMessage getItem(int position) {
            return mMessages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // View types run from 0 to getMaxViewTypeValue, so the count is one more; for example,
            // a maximum of 7 gives 8 types. getItemViewType must stay within that range.
            return mViewCreator.getMaxViewTypeValue() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return mViewCreator.getViewType(getItem(position));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ISDPMessage message = getItem(position);
            // Only a recycled view that implements IChatListItem is reused; the ListView passes
            // back views of the same view type.
            IChatListItem item = convertView instanceof IChatListItem ? (IChatListItem) convertView : null;
            if (item == null) {
                item = mViewCreator.getView(ChatActivity.this, message);
                if (item == null) {
                    // a message no row shows (a control message that is no shake)
                    item = new ChatListItemView_Tip(ChatActivity.this);
                }
            }
            // Reused and new rows alike are rebound to this position's message.
            item.setData(message);
            return item.getView();
        }
    }

    /** The "+" panel: the functions offered in this conversation. */
    private class FunctionAdapter extends BaseAdapter {
        /**
         * Replaced as a whole by refresh; onResume and onDestroy iterate whichever list is
         * current.
         */
        private List<IBottomFunction> mItems = new ArrayList<>();

        void refresh() {
            mItems = ChatBottomFunctionFactory.getInstance().getFunctions(mConversation);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public IBottomFunction getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.im_chat_bottom_function_item, parent, false);
            IBottomFunction function = getItem(position);
            Context context = view.getContext();
            ((TextView) view.findViewById(R.id.tv_function_label)).setText(function.getLabel(context));
            ImageView icon = (ImageView) view.findViewById(R.id.iv_function_icon);
            // Only the two app-menu function kinds carry an icon URL; any other function gets null
            // here.
            String iconUrl = function instanceof BottomFunction_AppMenu_Psn ? ((BottomFunction_AppMenu_Psn) function).getIconUrl()
                    : function instanceof BottomFunction_AppMenu_Group ? ((BottomFunction_AppMenu_Group) function).getIconUrl() : null;
            // A local resource id takes precedence; zero means the icon is loaded from the URL
            // through ImageLoader.
            if (function.getAppResId() != 0) {
                icon.setImageResource(function.getAppResId());
            } else {
                ImageLoader.getInstance().displayImage(iconUrl, icon, IMGlobalVariable.chatDisplayOptions);
            }
            return view;
        }
    }
}
