/*
 * Renders a chat message whose raw text is HTML with embedded images. The HTML is cut down to text
 * and img tags, and each tag's text range is covered by an ImageSpan, sized between the min and
 * max dimensions, plus a click span that opens a photo pager. setMessageText draws twice: first at
 * once with memory-cached bitmaps or a placeholder, then again with images loaded on an IO thread
 * and delivered on the main thread. The pending load is kept in mSubscription and is cancelled
 * when a new message binds or the view detaches. Small GIFs animate through DrawableCallback,
 * which redraws and schedules frames on the two text views.
 */
package com.nd.module_im.im.widget.chat_listitem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;

import com.nd.android.sdp.common.photoviewpager.PhotoViewPagerFragment;
import com.nd.android.sdp.common.photoviewpager.PhotoViewPagerManager;
import com.nd.android.sdp.common.photoviewpager.pojo.PicInfo;
import com.nd.android.sdp.im.common.lib.Utils;
import com.nd.module_im.IMConst;
import com.nd.module_im.R;
import com.nd.module_im.common.utils.CommonUtils;
import com.nd.module_im.common.utils.IMStringUtils;
import com.nd.module_im.viewInterface.chat.picture.OnIMPictureLongClickListener;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nd.sdp.android.im.sdk.im.message.ISDPMessage;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

import pl.droidsonroids.gif.GifDrawableBuilder;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 会话窗口 富文本 {@link ChatListItemViewBase}
 */
public class ChatListItemView_Rich extends ChatListItemView_Text {
    /**
     * Static, so image loads from every instance of this view run one at a time across the whole
     * list.
     */
    private static final byte[] lockSync = new byte[]{};
    /**
     * The pending second-pass render; only one is kept per view, so an older load cannot overwrite
     * a newer message's text.
     */
    private Subscription mSubscription;
    /**
     * Raw text of the last bound message; binding the same text again returns early and keeps the
     * current spans.
     */
    private String mRawMsg;
    /**
     * The GIFs' callback: a drawable holds its callback only weakly, so the view keeps it.
     */
    private final DrawableCallback mDrawableCallback = new DrawableCallback();
    /**
     * Pixel bounds from dimension resources that image span sizes are clamped to in getRichSpan;
     * the error image uses the max height.
     */
    private int mMaxImgHeight = getResources().getDimensionPixelSize(R.dimen.im_chat_rich_img_max_height);
    private int mMaxImgWidth = getResources().getDimensionPixelSize(R.dimen.im_chat_rich_img_max_width);
    private int mMinImgHeight = getResources().getDimensionPixelSize(R.dimen.im_chat_rich_img_min_height);
    private int mMinImgWidth = getResources().getDimensionPixelSize(R.dimen.im_chat_rich_img_min_width);

    public ChatListItemView_Rich(Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);
        // Adds 5dp of extra spacing to each line of both bubbles; the multiplier 1 keeps the
        // normal line height.
        int lineSpacing = (int) Utils.dip2px(context, 5);
        tv_receive.setLineSpacing(lineSpacing, 1);
        tv_send.setLineSpacing(lineSpacing, 1);
    }

    /**
     * 重写设置消息内容
     */
    @Override
    protected void setMessageText(final ISDPMessage message) {
        // Skips null messages and rebinds with the same raw text, so scrolling back to a bound
        // item does not restart loading.
        if (message == null || message.getRawMessage().equals(mRawMsg)) {
            return;
        }
        mRawMsg = message.getRawMessage();
        // 先用内存缓存中的图片（或占位图）展示
        SpannableStringBuilder spannableStringBuilder = getRichSpan(message, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String src) {
                MemoryCache memoryCache = ImageLoader.getInstance().getMemoryCache();
                List<Bitmap> cachedBitmapList = MemoryCacheUtils.findCachedBitmapsForImageUri(src, memoryCache);
                if (cachedBitmapList != null && !cachedBitmapList.isEmpty()) {
                    Bitmap bitmap = cachedBitmapList.get(0);
                    return new BitmapDrawable(getContext().getResources(), bitmap);
                } else {
                    return ContextCompat.getDrawable(getContext(), R.drawable.general_picture_normal);
                }
            }
        });
        // Both bubbles get the same spans; ImageClickSpan later reads them back from tv_receive.
        tv_receive.setText(spannableStringBuilder);
        tv_send.setText(spannableStringBuilder);

        // 异步加载正确内容
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
        mSubscription = Observable.create(new Observable.OnSubscribe<Spanned>() {
            @Override
            public void call(Subscriber<? super Spanned> subscriber) {
                SpannableStringBuilder sp = getRichSpan(message, new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String src) {
                        // Held for the whole load and decode, so bitmaps are fetched one after
                        // another.
                        synchronized (lockSync) {
                            Drawable d = null;
                            DisplayImageOptions options = new DisplayImageOptions.Builder()
                                    .cacheOnDisk(true).cacheInMemory(true)
                                    .build();

                            // Blocks the IO thread until the image is loaded, caching it on disk
                            // and in memory so the disk file can be checked below and the first
                            // pass finds it next time.
                            Bitmap bitmap = ImageLoader.getInstance()
                                    .loadImageSync(src, options);
                            if (bitmap != null) {
                                File file = DiskCacheUtils.findInCache(src, ImageLoader.getInstance().getDiskCache());
                                if (file != null && file.exists()) {
                                    // Only a disk-cached GIF under 50 * 1024 = 51200 bytes is
                                    // animated; a 60 KB GIF is drawn as the static bitmap.
                                    if (Utils.isGifFile(file.getAbsolutePath()) && file.length() < 50 * 1024) {
                                        try {
                                            d = new GifDrawableBuilder().from(file).build();
                                            // Frame changes reach the text views only through this
                                            // callback.
                                            d.setCallback(mDrawableCallback);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        d = new BitmapDrawable(getResources(), bitmap);
                                    }
                                } else {
                                    d = new BitmapDrawable(getResources(), bitmap);
                                }
                            } else {
                                // A null return makes getRichSpan use the error image for this
                                // tag.
                                Logger.w(ChatListItemView_Rich.class, String.format("drawable:null src:%s", src));
                            }
                            return d;
                        }
                    }
                });

                // Emits one result; subscribeOn runs this body on the IO scheduler and observeOn
                // hands the result to the main thread, where the views are touched.
                subscriber.onNext(sp);
                subscriber.onCompleted();
            }

        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Spanned>() {
                    @Override
                    public void call(Spanned sp) {
                        tv_receive.setText(sp);
                        tv_send.setText(sp);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors are only printed; the first-pass text stays on screen.
                        throwable.printStackTrace();
                    }
                });
    }

    @NonNull
    private SpannableStringBuilder getRichSpan(ISDPMessage message, Html.ImageGetter imageGetter) {
        SpannableStringBuilder spannableStringBuilder;
        try {
            // RawMessage与要展示的内容一致
            String html = message.getRawMessage();

            // 标签过滤
            Whitelist filter = new Whitelist();

            // 只允许 图片 标签，以及<img>的 src, mime, height, encoding, size, md5, width 属性
            filter.addTags("img");
            filter.addAttributes("img", "src", "mime", "height", "encoding", "size", "md5", "width");

            // Jsoup.clean keeps only text and img tags with the listed attributes, and escapes
            // characters such as '>' in the text as entities.
            html = Jsoup.clean(html, filter);
            // Runs before unescaping, so only tag ends get a newline, not '>' typed by the user:
            // '<img src=a>hi' becomes '<img src=a>\nhi', putting the text after each image on a
            // new line.
            html = html.replaceAll(">", ">\n");
            // Removes the newline added after a final tag, leaving the closing '>' so the text
            // does not end with an empty line.
            if (html.endsWith(">\n")) {
                html = html.substring(0, html.length() - 1);
            }
            // Drops one newline in front of a leading image.
            if (html.startsWith("\n<img")) {
                html = html.substring(1, html.length());
            }
            // Turns entities such as &amp; back into characters for display.
            html = StringEscapeUtils.unescapeXml(html);

            // Lazy match, so each tag up to its first '>' is its own match and two adjacent images
            // give two matches; the indices line up with the builder because both come from the
            // same string.
            String regEx = "<img.*?>";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(html);
            spannableStringBuilder = new SpannableStringBuilder(html);
            while (m.find()) {
                String match = m.group();
                Document doc = Jsoup.parse(match);
                Elements imgs = doc.getElementsByTag("img");
                // attr reads the first matching element. The thumbnail-size URL is what gets
                // loaded, while the raw src goes to the click span so the viewer can build other
                // sizes.
                final String src = imgs.attr("src");
                final String fullSrc = IMStringUtils.getFullImageUrl(src, IMConst.DEFAULT_THUMB_SIZE);
                long size = 0;
                // A missing or non-numeric size logs a stack trace and stays 0.
                try {
                    size = Long.parseLong(imgs.attr("size"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                Drawable d = imageGetter.getDrawable(fullSrc);
                if (d != null) {
                    int height, width;
                    int imgHeight = 0, imgWidth = 0;
                    // If height fails to parse, width is never read, so both stay 0.
                    try {
                        imgHeight = Integer.parseInt(imgs.attr("height"));
                        imgWidth = Integer.parseInt(imgs.attr("width"));
                    } catch (NumberFormatException e) {
                        Log.w(getClass().getName(), "wrong height");
                    }
                    // Compares the aspect both ways, so wide images take the width branch. With
                    // both values 0 the ratios are NaN, the test is false and the height branch
                    // runs; with only height 0 the width ratio is infinite and the width branch
                    // runs.
                    boolean bHorizantal = (float) imgWidth / imgHeight > (float) imgHeight / imgWidth;
                    if (bHorizantal) {
                        // Clamps the declared width to [min, max], treating 0 as max; the height
                        // then follows the drawable's own aspect, so a 200x100 intrinsic drawable
                        // at width W gets height W/2.
                        if (imgWidth == 0 || imgWidth > mMaxImgWidth) {
                            imgWidth = mMaxImgWidth;
                        }
                        if (imgWidth == 0 || imgWidth < mMinImgWidth) {
                            imgWidth = mMinImgWidth;
                        }
                        float scaledHeight = (float) d.getIntrinsicHeight() / d.getIntrinsicWidth() * imgWidth;
                        imgHeight = (int) scaledHeight;
                        width = imgWidth;
                        height = imgHeight;
                    } else {
                        // Same clamp on height for tall images or ones with no usable size; the
                        // width follows the drawable's aspect, so a 100x200 intrinsic drawable at
                        // height H gets width H/2.
                        if (imgHeight == 0 || imgHeight > mMaxImgHeight) {
                            imgHeight = mMaxImgHeight;
                        }
                        if (imgHeight == 0 || imgHeight < mMinImgHeight) {
                            imgHeight = mMinImgHeight;
                        }
                        float scaledWidth = (float) d.getIntrinsicWidth() / d.getIntrinsicHeight() * imgHeight;
                        imgWidth = (int) scaledWidth;
                        width = imgWidth;
                        height = imgHeight;
                    }
                    // The span draws the drawable at these bounds, so they must be set before it
                    // is built.
                    d.setBounds(0, 0, width, height);
                    ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);

                    // Both spans cover the whole tag text, so the raw tag characters are drawn as
                    // the image and a tap on it reaches ImageClickSpan.
                    spannableStringBuilder.setSpan(span, m.start(), m.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    spannableStringBuilder.setSpan(new ImageClickSpan(src, size), m.start(), m.end(),
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                } else {
                    // Failed images get the error drawable at the max height, with its width
                    // scaled to keep its aspect, and no click span.
                    Drawable errD = ContextCompat.getDrawable(getContext(), R.drawable.general_picture_error);
                    if (errD != null) {
                        errD.setBounds(0, 0, (int) ((float) errD.getIntrinsicWidth() / errD.getIntrinsicHeight() * mMaxImgHeight), mMaxImgHeight);
                        ImageSpan span = new ImageSpan(errD, ImageSpan.ALIGN_BASELINE);

                        spannableStringBuilder.setSpan(span, m.start(), m.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }
            }

            // Link color depends on the bubble side and is passed to CommonUtils.appendSpan
            // together with tv_receive's text size.
            int id = mIsFromSelf ? R.color.im_chat_activity_link_text_send
                    : R.color.im_chat_activity_link_text_receive;
            final int linkColor = ContextCompat.getColor(getContext(), id);
            CommonUtils.appendSpan(getContext(), spannableStringBuilder, (int)tv_receive.getTextSize(), linkColor);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w(ChatListItemView_Rich.class, e.getMessage());

            spannableStringBuilder = new SpannableStringBuilder();
        }
        return spannableStringBuilder;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops a pending load from posting its result into a view that has left the window; the
        // next bind, even of the same message, then loads again.
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
            // Cleared only when a load was still pending; after a finished load mRawMsg is kept,
            // so rebinding the same message reuses the spans.
            mRawMsg = null;
        }
    }

    /**
     * Click target for one image; keeps the raw src and the declared byte size to build the
     * pager's picture list.
     */
    private class ImageClickSpan extends ClickableSpan {
        private final String src;
        private final long size;

        public ImageClickSpan(String src, long size) {
            this.src = src;
            this.size = size;
        }

        @Override
        public void onClick(View widget) {
            // A long press on the text tags the view (see the long-click listener in
            // ChatListItemView_Text); the click that follows is swallowed here and the tag
            // cleared.
            if (widget.getTag() != null) {
                widget.setTag(null);
            } else {
                ArrayList<PicInfo> srcs = new ArrayList<>();
                // Reads the spans from tv_receive, which holds the same text as tv_send, so every
                // image in the message goes into the pager.
                Spannable spanned = (Spannable) tv_receive.getText();
                ImageClickSpan[] spans = spanned.getSpans(0, spanned.length(), ImageClickSpan.class);
                int choice = 0;
                for (int i = 0; i < spans.length; i++) {
                    ImageClickSpan span = spans[i];
                    String thumbImgPath = IMStringUtils.getFullImageUrl(span.src, IMConst.DEFAULT_THUMB_SIZE);
                    String bigImgPath = IMStringUtils.getFullImageUrl(span.src, IMConst.DEFAULT_BIG_SIZE);
                    // Thumbnail, big and size-0 (origin) URLs for each image; if the same src
                    // appears twice, choice ends on the last one.
                    String originImgPath = IMStringUtils.getFullImageUrl(span.src, 0);
                    srcs.add(new PicInfo(bigImgPath, thumbImgPath, originImgPath, span.size));
                    if (src.equals(span.src)) {
                        choice =i;
                    }
                }
                // The view's context must be a FragmentActivity or this cast fails.
                PhotoViewPagerFragment photoViewPagerFragment = PhotoViewPagerManager.start((FragmentActivity) getContext(), null, srcs, choice, null);
                photoViewPagerFragment.setOnPictureLongClickListenerV2(new OnIMPictureLongClickListener());
            }
        }
    }

    /**
     * Relays GIF frame requests to the text views.
     */
    private class DrawableCallback implements Drawable.Callback{
        @Override
        public void invalidateDrawable(Drawable who) {
            // Invalidates only the visible bubbles.
            if (tv_receive.getVisibility() == View.VISIBLE) {
                tv_receive.invalidate();
            }
            if (tv_send.getVisibility() == View.VISIBLE) {
                tv_send.invalidate();
            }
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
            // when is a time on the uptime clock, not a delay
            tv_receive.postDelayed(what, when - SystemClock.uptimeMillis());
        }

        /**
         * Frames are posted to and removed from tv_receive alone, so this finds what
         * scheduleDrawable posted.
         */
        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
            tv_receive.removeCallbacks(what);
        }
    }
}
