/*
 * Translates message text into the device language using a template id and resource ids carried in
 * message headers, falling back to the original text whenever a piece is missing. formatResources
 * first tries a synchronous path that reads only the per-language cache DAO. When the template or
 * any resource is missing, it returns the original at once and then fetches what is missing off
 * the main thread. Resource requests from all callers go through one shared PublishSubject: ids
 * pushed within 300 ms are merged into one server request, cached, and published to every waiting
 * subscriber.
 */
package nd.sdp.android.im.sdk.multiLanguage;

import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.nd.smartcan.core.restful.ResourceException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import nd.sdp.android.im.core.multiLanguage.IResourceCacheDao;
import nd.sdp.android.im.core.multiLanguage.IResourceDao;
import nd.sdp.android.im.core.multiLanguage.ResourceDao;
import nd.sdp.android.im.core.multiLanguage.ResourcesCacheDao;
import nd.sdp.android.im.sdk.multiLanguage.impl.DefaultLocale;
import nd.sdp.android.im.sdk.multiLanguage.impl.DefaultParamReplaceImpl;
import nd.sdp.android.im.sdk.multiLanguage.impl.DefaultReplaceImpl;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.observables.ConnectableObservable;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

/**
 * 资源多语言管理类
 */

public final class LanguageManager {

    /**
     * Created lazily by getInstance with double-checked locking; volatile, so a thread that sees
     * it non-null also sees the constructor's writes.
     */
    private static volatile LanguageManager instance;

    private IResourceDao mResourceDao;

    /**
     * Created on first use by getResourcesCacheDao unless set beforehand; this one DAO is reused
     * for every language and reset when the language changes.
     */
    private IResourceCacheDao mResourcesCacheDao;
    private IReplace mResReplace;
    private IReplace mParamReplace;
    private ILocale mLocale;

    /**
     * Pipeline built by initObservable on top of mPublishSubject; both are replaced together under
     * the instance lock, so they are read only inside that lock.
     */
    private ConnectableObservable<Map<String, String>> mPublishObservable;
    private PublishSubject<String[]> mPublishSubject;

    public static LanguageManager getInstance() {
        if (instance == null) {
            synchronized (LanguageManager.class) {
                if (instance == null) {
                    instance = new LanguageManager();
                }
            }
        }
        return instance;
    }

    /**
     * Installs the default resource DAO, the two replacers and the locale, then builds the first
     * shared batch pipeline.
     */
    public LanguageManager() {
        if (mResourceDao == null) {
            mResourceDao = new ResourceDao();
        }
        mResReplace = new DefaultReplaceImpl();
        mParamReplace = new DefaultParamReplaceImpl();
        mLocale = new DefaultLocale();
        mPublishObservable = initObservable();

    }

    /**
     * A null argument is ignored and the current DAO kept; the cache DAO and locale setters below
     * follow the same rule.
     */
    public void setResourceDao(IResourceDao iResourceDao) {
        if (iResourceDao != null) {
            mResourceDao = iResourceDao;
        }
    }

    public void setResourceCacheDao(IResourceCacheDao iResourceCacheDao) {
        if (iResourceCacheDao != null) {
            mResourcesCacheDao = iResourceCacheDao;
        }
    }

    public void setLocale(ILocale locale) {
        if (locale != null) {
            mLocale = locale;
        }
    }


    /**
     * 将300毫秒内的资源请求合并为一次服务端请求
     */
    private ConnectableObservable<Map<String, String>> initObservable() {
        // A fresh subject each time: callers push arrays of ids into it, and the buffer collects
        // everything pushed within each 300 ms window into one list.
        mPublishSubject = PublishSubject.create();
        // first() keeps only the map from the first non-empty batch and then completes; publish()
        // shares one upstream subscription among all subscribers attached when that batch emits.
        return mPublishSubject.buffer(300, TimeUnit.MILLISECONDS)
            .filter(new Func1<List<String[]>, Boolean>() {
                @Override
                public Boolean call(List<String[]> strings) {
                    // A window in which nobody asked for ids yields an empty list; dropping it
                    // avoids a server call with no ids.
                    return !strings.isEmpty();
                }
            })
            .map(new Func1<List<String[]>, Map<String, String>>() {
                @Override
                public Map<String, String> call(List<String[]> strings) {
                    LanguageResourceResult result = null;
                    // Read when the batch runs, so parsing and caching use the language in effect
                    // at request time.
                    String language = mLocale.getLanguage();
                    // Flattens the batch and drops duplicates while keeping first-seen order, e.g.
                    // arrays ["12","7"] and ["7","3"] become one request for "12", "7", "3".
                    ArrayList<String> ids = new ArrayList<>();
                    for (String[] ss : strings) {
                        for (String s : ss) {
                            if (!ids.contains(s)) {
                                ids.add(s);
                            }
                        }
                    }
                    int size = ids.size();
                    String[] resIds = new String[size];
                    for (int i = 0; i < size; i++) {
                        resIds[i] = ids.get(i);
                    }
                    // A ResourceException is printed and leaves result null, so the batch emits a
                    // null map instead of failing.
                    try {
                        result = getLanguageResourceFromServer(resIds);
                    } catch (ResourceException e) {
                        e.printStackTrace();
                    }
                    if (result == null) {
                        return null;
                    }
                    // Parsing fills the info list and map for the language; if either is still
                    // null, the LanguageException ends the stream with an error, which
                    // formatResources handles in doOnError.
                    result.parsStringList(language);
                    if (result.getInfoMaps() == null || result.getInfoList() == null) {
                        throw new LanguageException("parsStringList error");
                    }
                    // Caching the parsed resources lets the next formatResources call for these
                    // ids take the synchronous path.
                    saveResources(language, result.getInfoList());
                    return result.getInfoMaps();
                }
            }).first().publish();
    }

    /**
     * Protected, so a subclass can replace the server lookups; the template variant wraps its
     * single id in a one-element array.
     */
    protected LanguageResourceResult getLanguageResourceFromServer(String[] resIds) throws ResourceException {
        return mResourceDao.getLanguageResource(resIds);
    }

    protected LanguageTemplateResult getLanguageTemplateFromServer(String templateId) throws  ResourceException {
        String[] templateIds = {templateId};
        return mResourceDao.getLanguageTemplate(templateIds);
    }

    public void setResourceDaoBaseUrl(String url) {
        mResourceDao.setBaseUrl(url);
    }

    /**
     * Each cache call goes through getResourcesCacheDao, which first resets the shared DAO when
     * lan differs from the language it holds.
     */
    public void saveResources(String lan, List<LanguageResourceInfo> infoList) {
        getResourcesCacheDao(lan).saveLanguageResources(infoList);
    }

    protected Map<String, String> getLanguageResources(String lan, String[] resIds) {
        return getResourcesCacheDao(lan).getLanguageResources(resIds);
    }

    protected void saveLanguageTemplate(String lan, List<LanguageTemplate> templates) {
        getResourcesCacheDao(lan).saveLanguageTemplate(templates);
    }

    protected String getLanguageTemplate(String lan, String resId) {
        return getResourcesCacheDao(lan).getLanguageTemplate(resId);
    }

    /**
     * Uses the instance's default resource and parameter replacers; see the six-argument overload.
     */
    public Observable<Pair<Boolean, CharSequence>> formatResources(MessageHeader_LanguageTemplate template, CharSequence original, MessageHeader_SupportLanguage supportLan, MessageHeader_LanguageResource defaultRes) {
        return formatResources(template, original, supportLan, defaultRes, mResReplace, mParamReplace);
    }

    

    /**
     * Checks the cache for the current language first. Only on an empty result does it ask the
     * server, save every parsed template for that language, and take the first. It yields null or
     * empty text when neither source has the template.
     */
    private CharSequence getTemplate(String templateId) throws Exception {
        String template = getLanguageTemplate(mLocale.getLanguage(), templateId);
        if (TextUtils.isEmpty(template)) {
            LanguageTemplateResult result = getLanguageTemplateFromServer(templateId);
            if (result != null) {
                List<LanguageTemplate> list = result.parseLanguageTemplate(mLocale.getLanguage());
                saveLanguageTemplate(mLocale.getLanguage(), list);
                if (list.size() > 0) {
                    template = list.get(0).getTemplate();
                }
            }
        }
        return template;
    }

    /**
     * Wraps the blocking getTemplate so it runs on the subscribing scheduler; any exception
     * becomes onError, which formatResources turns into the original text.
     */
    private Observable<CharSequence> getTemplateObservable(final String templateId) {
        if (TextUtils.isEmpty(templateId)) {
            return Observable.just("");
        } else {
            return Observable.create(new Observable.OnSubscribe<CharSequence>() {
                @Override
                public void call(Subscriber<? super CharSequence> subscriber) {
                    try {
                        subscriber.onNext(getTemplate(templateId));
                        subscriber.onCompleted();
                    } catch (Exception e) {
                        e.printStackTrace();
                        subscriber.onError(e);
                    }
                }
            });
        }
    }

    /**
     * Emits pairs whose Boolean tells whether the text is final: true for a finished result, false
     * for the original shown while a translation loads. The fetching path emits its false pair
     * before any true one.
     */
    public Observable<Pair<Boolean, CharSequence>> formatResources(MessageHeader_LanguageTemplate template,
                                                                         final CharSequence original,
                                                                         MessageHeader_SupportLanguage supportLan,
                                                                         MessageHeader_LanguageResource defaultRes,
                                                                         final IReplace iReplace,
                                                                         final IReplace iParamReplace) {
        String curLanguage = mLocale.getLanguage();
        Observable<Pair<Boolean, CharSequence>> merge;
        // Any missing piece returns (true, original) unchanged: no language header, a device
        // language that is the message's default or is unsupported, no template id, or a null
        // replacer. E.g. header "zh,en" with device "zh-CN" counts as the default.
        if (supportLan == null || supportLan.isDefaultLocale(curLanguage) || template == null
                || TextUtils.isEmpty(template.getValue()) || !supportLan.isSupportLocale(curLanguage)
                || iReplace == null || iParamReplace == null) {
            merge = Observable.just(Pair.create(true, original))
                .subscribeOn(Schedulers.immediate())
                .observeOn(Schedulers.immediate());
        } else {
            final MessageHeader_LanguageResource tempRes;
            // Without a resource header an empty one is used, so resIds is empty and only the
            // template has to be cached for the synchronous path.
            if (defaultRes == null) {
                tempRes = new MessageHeader_LanguageResource();
            } else {
                tempRes = defaultRes;
            }
            String templateId = template.getValue();
            String templateFormat = getLanguageTemplate(curLanguage, templateId);
            String[] resIds = new String[tempRes.getResIds().size()];
            tempRes.getResIds().toArray(resIds);
            final Map<String, String> lanRes = getLanguageResources(curLanguage, resIds);
            // The synchronous path needs the cached template and a cached value for every id. E.g.
            // for ids 12 and 7, a map {12:"x", 7:null} has the right size but holds a null, so it
            // takes the fetching path.
            if (!TextUtils.isEmpty(templateFormat) && lanRes != null && lanRes.size() == tempRes.getResIds().size() && !lanRes.containsValue(null)) {
                merge = Observable.just(templateFormat).map(
                    new Func1<String, CharSequence>() {
                        @Override
                        public CharSequence call(String s) {
                            // The #id# tokens that resIds came from sit in the header's parameter
                            // values, so parameters are inserted first to bring those tokens into
                            // the text before the resource step.
                            Map<String, String> param = tempRes.getResourceMap();
                            return iParamReplace.replace(s, param);
                        }
                    }).map(new Func1<CharSequence, CharSequence>() {
                        @Override
                        public CharSequence call(CharSequence charSequence) {
                            return iReplace.replace(charSequence, lanRes);
                        }
                    }).map(new Func1<CharSequence, Pair<Boolean, CharSequence>>() {
                        @Override
                        public Pair<Boolean, CharSequence> call(CharSequence charSequence) {
                            return Pair.create(true, charSequence);
                        }
                    }).subscribeOn(Schedulers.immediate())
                    .observeOn(Schedulers.immediate());
            } else {
                // Fetching path, run on an io thread: the template comes from the cache or server
                // and gets its parameters filled in, while getTranslatedObservable queues all
                // resIds, not only the missing ones, into the shared batch.
                Observable<CharSequence> charSequenceObservable =
                        getTemplateObservable(templateId)
                            .map(new Func1<CharSequence, CharSequence>() {
                                @Override
                                public CharSequence call(CharSequence charSequence) {
                                    Map<String, String> param = tempRes.getResourceMap();
                                    return iParamReplace.replace(charSequence, param);
                                }
                            });
                // combineLatest waits until both the filled template and the batch's translation
                // map have arrived before inserting the translations.
                Observable<Pair<Boolean, CharSequence>> lanDataObservable = Observable.combineLatest(charSequenceObservable, getTranslatedObservable(resIds), new Func2<CharSequence, Map<String, String>, CharSequence>() {
                    @Override
                    public CharSequence call(CharSequence charSequence, Map<String, String> translations) {
                        return iReplace.replace(charSequence, translations);
                    }
                }).map(new Func1<CharSequence, Pair<Boolean, CharSequence>>() {
                    @Override
                    public Pair<Boolean, CharSequence> call(CharSequence charSequence) {
                        return Pair.create(true, charSequence);
                    }
                }).doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // After an error the shared subject is completed and a new pipeline built,
                        // so later requests start a fresh batch instead of joining the failed
                        // stream.
                        synchronized (LanguageManager.this) {
                            mPublishSubject.onCompleted();
                            mPublishObservable = initObservable();
                        }
                    }
                }).onErrorResumeNext(new Func1<Throwable, Observable<? extends Pair<Boolean, CharSequence>>>() {
                    @Override
                    public Observable<? extends Pair<Boolean, CharSequence>> call(Throwable throwable) {
                        // Failures end as (true, original), so subscribers get the untranslated
                        // text and normal completion instead of an error.
                        return Observable.just(Pair.create(true, original));
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
                // Emits the original text at once as (false, original), so the UI has something to
                // show. The translated result follows on the main thread.
                merge = Observable.merge(Observable.just(Pair.create(false, original)), lanDataObservable);
            }
        }
        return merge;
    }

    private Observable<Map<String, String>> getTranslatedObservable(final String[] toTranslate) {
        // The ids are sent when the caller subscribes, not when the stream is built: a batch that
        // went out before (a late subscriber, or the template fetch that combineLatest runs first
        // taking over 300 ms) would be missed. The lock keeps the subject and its pipeline, which
        // an error swaps, together.
        return Observable.defer(new Func0<Observable<Map<String, String>>>() {
            @Override
            public Observable<Map<String, String>> call() {
                // connect() on a pipeline that is already connected starts no second subscription,
                // so concurrent callers share one batch and one server request.
                synchronized (LanguageManager.this) {
                    mPublishObservable.connect();
                    mPublishSubject.onNext(toTranslate);
                    return mPublishObservable;
                }
            }
        });
    }

    /**
     * An empty or null language maps to Locale.CHINA's code "zh". The shared DAO is created on the
     * first call and reset when the requested language differs from the one it holds, e.g. holding
     * "zh" and asked for "en", it resets to "en".
     */
    @NonNull
    protected IResourceCacheDao getResourcesCacheDao(String currentLanguage) {
        String defaultLanguage = Locale.CHINA.getLanguage();
        if (!TextUtils.isEmpty(currentLanguage)) {
            defaultLanguage = currentLanguage;
        }
        if (mResourcesCacheDao == null) {
            mResourcesCacheDao = new ResourcesCacheDao(defaultLanguage);
        } else {
            String lastLanguage = mResourcesCacheDao.getCurrentLanguage();
            if (!defaultLanguage.equals(lastLanguage)) {
                mResourcesCacheDao.reset(defaultLanguage);
            }
        }
        return mResourcesCacheDao;
    }   
    
    /**
     * Unchecked; thrown inside the batch pipeline when parsing leaves the resource list or map
     * null, and reaches formatResources as onError.
     */
    public static class LanguageException extends RuntimeException {

        public LanguageException(String detailMessage) {
            super(detailMessage);
        }

    }
}
