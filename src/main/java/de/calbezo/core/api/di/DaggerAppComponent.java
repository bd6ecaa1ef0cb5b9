/*
 * Builds the app-wide Dagger graph for an AppController and fills in the fields of every class
 * keyed in createInjectorMap. The Builder takes the controller, and build() creates fresh modules
 * and runs initialize. initialize wires Provider objects in dependency order but calls get() on
 * none of them, so nothing in the graph is asked for until the first injection needs Meta or the
 * Repository. Every provider except the controller, the application, AppMetaCallbacksImpl and the
 * per-class builder providers is wrapped in DoubleCheck, so each yields one shared instance per
 * component. inject(AppController) gives the controller a DispatchingAndroidInjector whose
 * class-keyed map sends each later injection to a small per-class factory and injector pair, which
 * reads those shared providers.
 */
package de.calbezo.core.api.di;

import android.app.Application;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;

import de.calbezo.app.account.Account;
import de.calbezo.app.account.AccountMembersInjector;
import de.calbezo.app.account.LoginDialog;
import de.calbezo.app.account.LoginDialogMembersInjector;
import de.calbezo.app.account.RegisterDialog;
import de.calbezo.app.account.RegisterDialogMembersInjector;
import de.calbezo.app.community.AllCommentsList;
import de.calbezo.app.community.AllCommentsListMembersInjector;
import de.calbezo.app.community.CommentsListInjector;
import de.calbezo.app.community.ConsultingPage;
import de.calbezo.app.community.PostCommentsList;
import de.calbezo.app.community.PostCommentsListMembersInjector;
import de.calbezo.app.community.Profile;
import de.calbezo.app.community.ProfileMembersInjector;
import de.calbezo.app.community.SubmitConsultationPage;
import de.calbezo.app.community.SubmitDeal;
import de.calbezo.app.community.SubmitDealMembersInjector;
import de.calbezo.app.community.SubmitPost;
import de.calbezo.app.community.SubmitPostMembersInjector;
import de.calbezo.app.community.chat.SocketChat;
import de.calbezo.app.community.chat.SocketChatMembersInjector;
import de.calbezo.app.details.BonusDealDetailPage;
import de.calbezo.app.details.ConsultationDetailPage;
import de.calbezo.app.details.DealDetailPage;
import de.calbezo.app.details.DealDetailPage_MembersInjector;
import de.calbezo.app.details.PostDetailPage;
import de.calbezo.app.details.PostDetailPage_MembersInjector;
import de.calbezo.app.details.PostDetails;
import de.calbezo.app.details.PostDetails_MembersInjector;
import de.calbezo.app.details.PostExtrasPage;
import de.calbezo.app.details.RatingUi;
import de.calbezo.app.details.RatingUi_Factory;
import de.calbezo.app.main.AccountListener_Factory;
import de.calbezo.app.main.AppMetaCallbacksImpl;
import de.calbezo.app.main.AppMetaCallbacksImpl_Factory;
import de.calbezo.app.main.MainActivity;
import de.calbezo.app.main.MainActivityMembersInjector;
import de.calbezo.app.main.NotificationClickResolver_Factory;
import de.calbezo.app.main.NotificationDeleteResolver_Factory;
import de.calbezo.app.main.PushRegistrationListener_Factory;
import de.calbezo.app.posts.BonusDealsList;
import de.calbezo.app.posts.CategorizedPostList;
import de.calbezo.app.posts.FavoriteAndTopDealsList;
import de.calbezo.app.posts.FeedFilter;
import de.calbezo.app.posts.FeedFilterMembersInjector;
import de.calbezo.app.posts.FeedPostsList;
import de.calbezo.app.posts.HotPostsList;
import de.calbezo.app.posts.PostsList;
import de.calbezo.app.posts.PostsList_MembersInjector;
import de.calbezo.app.posts.PushResultsList;
import de.calbezo.app.posts.SearchResultsPosts;
import de.calbezo.app.posts.SpinnerCategorizedPostsList;
import de.calbezo.app.posts.UserDealsCategorizedPosts;
import de.calbezo.app.posts.UserDealsSpinnerPosts;
import de.calbezo.app.settings.PushSettingsActivity;
import de.calbezo.app.settings.PushSettingsInjector;
import de.calbezo.app.shops.ShopsList;
import de.calbezo.app.shops.ShopsListMembersInjector;
import de.calbezo.core.api.AppMetaCallbacks;
import de.calbezo.core.api.Meta;
import de.calbezo.core.api.MetaFactory;
import de.calbezo.core.api.ReactiveApiService;
import de.calbezo.core.api.ReactiveDataApiService;
import de.calbezo.core.api.ReactivePushApiService;
import de.calbezo.core.api.Repository;
import de.calbezo.core.api.RepositoryHolder;
import de.calbezo.core.api.RepositoryHolder_Factory;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.di.modules.AccountInjector;
import de.calbezo.core.api.di.modules.AllCommentsListInjector;
import de.calbezo.core.api.di.modules.ConnectivityInterceptorFactory;
import de.calbezo.core.api.di.modules.ApiServicesModule;
import de.calbezo.core.api.di.modules.AppModule;
import de.calbezo.core.api.di.modules.ApplicationFactory;
import de.calbezo.core.api.di.modules.BonusDealDetailPageInjector;
import de.calbezo.core.api.di.modules.BonusDealsListInjector;
import de.calbezo.core.api.di.modules.CacheFactory;
import de.calbezo.core.api.di.modules.CategorizedPostListInjector;
import de.calbezo.core.api.di.modules.ConsultationDetailPageInjector;
import de.calbezo.core.api.di.modules.ConsultingPageInjector;
import de.calbezo.core.api.di.modules.PushAuthInterceptorFactory;
import de.calbezo.core.api.di.modules.DealDetailPageInjector;
import de.calbezo.core.api.di.modules.FavoriteAndTopDealsListInjector;
import de.calbezo.core.api.di.modules.FeedFilterInjector;
import de.calbezo.core.api.di.modules.FeedPostsListInjector;
import de.calbezo.core.api.di.modules.HotPostsListInjector;
import de.calbezo.core.api.di.modules.LoginDialogInjector;
import de.calbezo.core.api.di.modules.MainActivitySubcomponent;
import de.calbezo.core.api.di.modules.OkHttpClientCacheAndInterceptorsFactory;
import de.calbezo.core.api.di.modules.SessionHeaderInterceptorFactory;
import de.calbezo.core.api.di.modules.OkHttpClientModule;
import de.calbezo.core.api.di.modules.OkHttpClientModule_ProvideApiAuthInterceptorFactory;
import de.calbezo.core.api.di.modules.OkHttpClientModule_ProvideOkHttpClientFactory;
import de.calbezo.core.api.di.modules.OkHttpClientModule_ProvideSessionRefreshAuthenticatorFactory;
import de.calbezo.core.api.di.modules.OkHttpClientModule_ProvideTimeoutInterceptorFactory;
import de.calbezo.core.api.di.modules.OkHttpClientModule_ProvideUserAgentInterceptorFactory;
import de.calbezo.core.api.di.modules.OkHttpClientThreeInterceptorsFactory;
import de.calbezo.core.api.di.modules.PostCommentsListSubcomponent;
import de.calbezo.core.api.di.modules.PostDetailPageSubcomponent;
import de.calbezo.core.api.di.modules.PostDetailsSubcomponent;
import de.calbezo.core.api.di.modules.PostExtrasPageInjector;
import de.calbezo.core.api.di.modules.PostsListSubcomponent;
import de.calbezo.core.api.di.modules.LoggingInterceptorFactory;
import de.calbezo.core.api.di.modules.ProfileSubcomponent;
import de.calbezo.core.api.di.modules.PushReceiverServiceSubcomponent;
import de.calbezo.core.api.di.modules.PushResultsListInjector;
import de.calbezo.core.api.di.modules.PushSettingsActivityInjector;
import de.calbezo.core.api.di.modules.ReactiveApiServiceFactory;
import de.calbezo.core.api.di.modules.ReactiveDataApiServiceFactory;
import de.calbezo.core.api.di.modules.ReactivePushApiServiceFactory;
import de.calbezo.core.api.di.modules.RegisterDialogInjector;
import de.calbezo.core.api.di.modules.RepositoryModule;
import de.calbezo.core.api.di.modules.RepositoryModule_ProvideRepositoryFactory;
import de.calbezo.core.api.di.modules.RetrofitCallAdapterFactoryProvider;
import de.calbezo.core.api.di.modules.RetrofitConverterFactoryProvider;
import de.calbezo.core.api.di.modules.RetrofitModule;
import de.calbezo.core.api.di.modules.RetrofitFactory;
import de.calbezo.core.api.di.modules.RetrofitAlternateFactory;
import de.calbezo.core.api.di.modules.RetrofitBackupFactory;
import de.calbezo.core.api.di.modules.SearchResultsPostsInjector;
import de.calbezo.core.api.di.modules.ShopsListInjector;
import de.calbezo.core.api.di.modules.SocketChatInjector;
import de.calbezo.core.api.di.modules.SpinnerCategorizedPostsListInjector;
import de.calbezo.core.api.di.modules.SubmitConsultationPageInjector;
import de.calbezo.core.api.di.modules.SubmitDealInjector;
import de.calbezo.core.api.di.modules.SubmitPostInjector;
import de.calbezo.core.api.di.modules.UserDealsCategorizedPostsInjector;
import de.calbezo.core.api.di.modules.UserDealsSpinnerPostsInjector;
import de.calbezo.core.api.endpoint.ApiEndpoint;
import de.calbezo.core.api.endpoint.ApiEndpointFactory;
import de.calbezo.core.api.push.PushManager;
import de.calbezo.core.api.push.PushReceiverMembersInjector;
import de.calbezo.core.api.push.PushReceiverService;

import java.util.Collections;
import java.util.Map;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.Cache;
import okhttp3.Interceptor;

import retrofit2.CallAdapter;
import retrofit2.Retrofit;

/**
 * Holds one field per provider in the graph. Only initialize assigns the fields, and nothing
 * reassigns them later. The per-class factory and impl classes below are non-static inner classes,
 * so each of them reads these same fields of the enclosing component instead of keeping copies.
 */
public final class DaggerAppComponent implements AppComponent {

    /**
     * Wraps the AppController passed to the Builder. Its only reader is applicationProvider.
     * InstanceFactory always hands back the one stored object, so wrapping it in DoubleCheck would
     * add nothing.
     */
    private Provider<AppController> appControllerProvider;

    /**
     * Not wrapped in DoubleCheck, so each get() goes back through ApplicationFactory with the
     * AppModule and the controller provider. Besides the readers named in initialize, Meta is also
     * built from this provider.
     */
    private Provider<Application> applicationProvider;

    /**
     * A single logging interceptor instance, passed to all three OkHttp clients.
     */
    private Provider<Interceptor> loggingInterceptorProvider;

    /**
     * Read only by connectivityInterceptorProvider, which receives it through a raw Provider cast.
     */
    private Provider<ApiEndpoint> endpointProvider;

    /**
     * Like the logging interceptor, this is one instance shared by all three clients.
     */
    private Provider<Interceptor> connectivityInterceptorProvider;

    /**
     * Only okHttpClientProvider takes this interceptor. Neither the API client nor the push client
     * is given it.
     */
    private Provider<Interceptor> userAgentInterceptorProvider;

    /**
     * The first of three clients, built with the logging, connectivity and user agent interceptors only. It
     * feeds dataRetrofitProvider and is also handed straight to the repository.
     */
    private Provider<OkHttpClient> okHttpClientProvider;

    /**
     * Shared by all three Retrofit providers, so each reactive service is built with the same call
     * adapter factory instance.
     */
    private Provider<CallAdapter.Factory> callAdapterFactoryProvider;

    /**
     * Shared by all three Retrofit providers in the same way as callAdapterFactoryProvider.
     */
    private Provider<retrofit2.Converter.Factory> converterFactoryProvider;

    private Provider<Cache> cacheProvider;

    private Provider<RepositoryHolder> repositoryHolderProvider;

    /**
     * Passed only to apiOkHttpClientProvider. It is built from the repository holder rather than
     * from repositoryProvider.
     */
    private Provider<okhttp3.Authenticator> sessionRefreshAuthenticatorProvider;

    /**
     * Only the second client takes this interceptor. The push client gets
     * pushAuthInterceptorProvider in its place.
     */
    private Provider<Interceptor> apiAuthInterceptorProvider;

    /**
     * Appears in the second client's inputs and in no other client's inputs.
     */
    private Provider<Interceptor> timeoutInterceptorProvider;

    private Provider<Interceptor> sessionHeaderInterceptorProvider;

    /**
     * The second of the three clients. Only retrofitProvider uses it.
     */
    private Provider<OkHttpClient> apiOkHttpClientProvider;

    /**
     * The Retrofit built on apiOkHttpClientProvider. reactiveApiServiceProvider is its only
     * reader.
     */
    private Provider<Retrofit> retrofitProvider;

    /**
     * One of the repository's three service inputs. It is backed by the second client, the only
     * client that carries the session refresh authenticator and the session header interceptor.
     */
    private Provider<ReactiveApiService> reactiveApiServiceProvider;

    private Provider<Retrofit> dataRetrofitProvider;

    /**
     * The repository's second service input. Its Retrofit runs on the first client, so its calls
     * get no cache, no session header, no API auth and no timeout interceptor.
     */
    private Provider<ReactiveDataApiService> reactiveDataApiServiceProvider;

    /**
     * Read only by pushOkHttpClientProvider.
     */
    private Provider<Interceptor> pushAuthInterceptorProvider;

    /**
     * The third client. pushRetrofitProvider is its only reader.
     */
    private Provider<OkHttpClient> pushOkHttpClientProvider;

    /**
     * Built by RetrofitAlternateFactory on the push client. It uses the same call adapter and
     * converter factories as the other two Retrofit providers.
     */
    private Provider<Retrofit> pushRetrofitProvider;

    /**
     * The repository's third service input, and the end of the push chain: push interceptor, push
     * client, push Retrofit, this service.
     */
    private Provider<ReactivePushApiService> reactivePushApiServiceProvider;

    /**
     * The one Repository of the component. Every per-class injector below reads it, and
     * AppMetaCallbacksImpl, Meta and RatingUi are built from it.
     */
    private Provider<Repository> repositoryProvider;

    /**
     * Read only once, to build appMetaCallbacksProvider. Everything else, including Meta, gets
     * AppMetaCallbacks through the holder provider.
     */
    private Provider<AppMetaCallbacksImpl> appMetaCallbacksImplProvider;

    private Provider<AppMetaCallbacks> appMetaCallbacksProvider;

    /**
     * Memoized, so Meta and every LoginDialog injection receive the same listener object.
     */
    private Provider<AccountManager.Listener> accountListenerProvider;

    /**
     * This provider and the two resolver providers after it take no inputs. In the shown code,
     * Meta is their only reader.
     */
    private Provider<PushManager.RegistrationListener> pushRegistrationListenerProvider;

    private Provider<PushManager.NotificationClickResolver> notificationClickResolverProvider;

    private Provider<PushManager.NotificationDeleteResolver> notificationDeleteResolverProvider;

    /**
     * Memoized, so the AppController, ShopsList and every injection through
     * PostsList_MembersInjector share one Meta built from seven providers.
     */
    private Provider<Meta> metaProvider;

    /**
     * A single RatingUi built on the repository. It goes to the list injections and to
     * DealDetailPage and PostExtrasPage.
     */
    private Provider<RatingUi> ratingUiProvider;

    /**
     * Each builder provider below serves the class named in its generic type, as createInjectorMap
     * pairs them.
     */
    private Provider<MainActivitySubcomponent.Builder> mainActivityFactory;

    private Provider<PushSettingsActivityInjector.Builder> pushSettingsActivityFactory;

    private Provider<AccountInjector.Builder> accountFactory;

    private Provider<AllCommentsListInjector.Builder> allCommentsListFactory;

    private Provider<BonusDealDetailPageInjector.Builder> bonusDealDetailPageFactory;

    private Provider<BonusDealsListInjector.Builder> bonusDealsListFactory;

    /**
     * Keyed to CategorizedPostList in createInjectorMap, even though its field and factory names
     * differ from that class name.
     */
    private Provider<CategorizedPostListInjector.Builder> categoryPostsListFactory;

    private Provider<ConsultationDetailPageInjector.Builder> consultationDetailPageFactory;

    private Provider<ConsultingPageInjector.Builder> consultingPageFactory;

    private Provider<DealDetailPageInjector.Builder> dealDetailPageFactory;

    private Provider<PostExtrasPageInjector.Builder> postExtrasPageFactory;

    private Provider<FavoriteAndTopDealsListInjector.Builder> favoriteAndTopDealsFactory;

    private Provider<HotPostsListInjector.Builder> hotPostsFactory;

    private Provider<FeedFilterInjector.Builder> feedFilterFactory;

    private Provider<FeedPostsListInjector.Builder> feedPostsListFactory;

    private Provider<LoginDialogInjector.Builder> loginDialogFactory;

    private Provider<PostCommentsListSubcomponent.Builder> postCommentsListFactory;

    private Provider<PostDetailPageSubcomponent.Builder> postDetailPageFactory;

    private Provider<PostDetailsSubcomponent.Builder> postDetailsFactory;

    /**
     * The only builder provider registered under two map keys, PostsList and CouponsList. Each
     * get() still returns a new PostsListSubcomponentFactory.
     */
    private Provider<PostsListSubcomponent.Builder> postsListFactory;

    private Provider<ProfileSubcomponent.Builder> profileFactory;

    private Provider<PushResultsListInjector.Builder> pushResultsListFactory;

    private Provider<RegisterDialogInjector.Builder> registerDialogFactory;

    private Provider<SearchResultsPostsInjector.Builder> searchResultsPostsFactory;

    private Provider<ShopsListInjector.Builder> shopsListFactory;

    private Provider<SocketChatInjector.Builder> socketChatFactory;

    private Provider<SpinnerCategorizedPostsListInjector.Builder> spinnerCategorizedPostsListFactory;

    private Provider<UserDealsSpinnerPostsInjector.Builder> userDealsSpinnerPostsFactory;

    private Provider<SubmitConsultationPageInjector.Builder> submitConsultationPageFactory;

    private Provider<SubmitDealInjector.Builder> submitDealFactory;

    private Provider<SubmitPostInjector.Builder> submitPostFactory;

    private Provider<UserDealsCategorizedPostsInjector.Builder> userDealsCategorizedPostsFactory;

    /**
     * PushReceiverService is dispatched through the same map as every other class, so it also gets
     * a new factory and a new impl for each injection.
     */
    private Provider<PushReceiverServiceSubcomponent.Builder> pushReceiverServiceFactory;

    /**
     * Private, so builder().build() is the only way in, and it always supplies newly created
     * modules and a non-null controller. All wiring happens in initialize, so every provider field
     * is set before the constructor returns.
     */
    private DaggerAppComponent(
            AppModule appModuleParam,
            RepositoryModule repositoryModuleParam,
            OkHttpClientModule okHttpClientModuleParam,
            RetrofitModule retrofitModuleParam,
            ApiServicesModule apiServicesModuleParam,
            AppController appControllerParam) {

        // initialize our component with all the given objects
        this.initialize(
                appModuleParam,
                repositoryModuleParam,
                okHttpClientModuleParam,
                retrofitModuleParam,
                apiServicesModuleParam,
                appControllerParam);
    }

    /**
     * Each call creates a new map and a new DispatchingAndroidInjector. The second argument is an
     * empty string-keyed map, so only classes put in createInjectorMap can be dispatched. Every
     * injector object made here resolves to the same builder provider fields.
     */
    private DispatchingAndroidInjector<Object> createDispatchingAndroidInjector() {
        return DispatchingAndroidInjector_Factory.newInstance(
                createInjectorMap(),
                Collections.emptyMap());
    }

    /**
     * DispatchingAndroidInjector looks up a factory by the instance's exact runtime class, not by
     * a supertype. A subclass therefore needs its own key, as CouponsList has. Injecting an
     * instance whose class is not a key makes DispatchingAndroidInjector.inject throw. The raw
     * Provider casts are needed because each field is typed to its own Builder interface, not to
     * AndroidInjector.Factory.
     */
    private Map<Class<?>, Provider<AndroidInjector.Factory<?>>> createInjectorMap() {
        // Trace for a HotPostsList: the dispatcher finds hotPostsFactory, and get() returns a new
        // HotPostsSubcomponentFactory. create(instance) returns a new HotPostsSubcomponentImpl,
        // and inject(instance) then sets the shared repository, RatingUi and Meta plus a newly
        // built dispatching injector.
        return MapBuilder.<Class<?>, Provider<AndroidInjector.Factory<?>>>newMapBuilder(33)
                .put(MainActivity.class, (Provider) mainActivityFactory)
                .put(PushSettingsActivity.class, (Provider) pushSettingsActivityFactory)
                .put(Account.class, (Provider) accountFactory)
                .put(AllCommentsList.class, (Provider) allCommentsListFactory)
                .put(BonusDealDetailPage.class, (Provider) bonusDealDetailPageFactory)
                .put(BonusDealsList.class, (Provider) bonusDealsListFactory)
                .put(CategorizedPostList.class, (Provider) categoryPostsListFactory)
                .put(ConsultationDetailPage.class, (Provider) consultationDetailPageFactory)
                .put(ConsultingPage.class, (Provider) consultingPageFactory)
                .put(DealDetailPage.class, (Provider) dealDetailPageFactory)
                .put(de.calbezo.app.details.PostExtrasPage.class, (Provider) postExtrasPageFactory)
                .put(
                        FavoriteAndTopDealsList.class,
                        (Provider) favoriteAndTopDealsFactory)
                .put(de.calbezo.app.posts.HotPostsList.class, (Provider) hotPostsFactory)
                .put(FeedFilter.class, (Provider) feedFilterFactory)
                .put(FeedPostsList.class, (Provider) feedPostsListFactory)
                .put(LoginDialog.class, (Provider) loginDialogFactory)
                .put(PostCommentsList.class, (Provider) postCommentsListFactory)
                .put(PostDetailPage.class, (Provider) postDetailPageFactory)
                .put(PostDetails.class, (Provider) postDetailsFactory)
                .put(PostsList.class, (Provider) postsListFactory)
                // CouponsList is a PostsList and takes PostsList's members
                .put(de.calbezo.app.shops.CouponsList.class, (Provider) postsListFactory)
                .put(Profile.class, (Provider) profileFactory)
                .put(PushResultsList.class, (Provider) pushResultsListFactory)
                .put(RegisterDialog.class, (Provider) registerDialogFactory)
                .put(de.calbezo.app.posts.SearchResultsPosts.class, (Provider) searchResultsPostsFactory)
                .put(ShopsList.class, (Provider) shopsListFactory)
                .put(SocketChat.class, (Provider) socketChatFactory)
                .put(
                        SpinnerCategorizedPostsList.class,
                        (Provider) spinnerCategorizedPostsListFactory)
                .put(UserDealsSpinnerPosts.class, (Provider) userDealsSpinnerPostsFactory)
                .put(SubmitConsultationPage.class, (Provider) submitConsultationPageFactory)
                .put(SubmitDeal.class, (Provider) submitDealFactory)
                .put(SubmitPost.class, (Provider) submitPostFactory)
                .put(de.calbezo.app.posts.UserDealsCategorizedPosts.class, (Provider) userDealsCategorizedPostsFactory)
                .put(PushReceiverService.class, (Provider) pushReceiverServiceFactory)
                .build();
    }

    /**
     * Each call returns a new Builder. application(...) must be called on it before build().
     */
    public static AppComponent.Builder builder() {
        return new Builder();
    }

    /**
     * Called only from inject(AppController). createDispatchingAndroidInjector calls get() on no
     * provider, so within this method only metaProvider.get() can bring Meta, the repository, its
     * services and their clients into being.
     */
    private AppController injectAppController(AppController instance) {
        AppController_MembersInjector.injectAndroidInjector(
                instance, createDispatchingAndroidInjector());
        // Meta comes from a DoubleCheck, so the controller holds the same Meta that later
        // ShopsList and list injections receive.
        AppController_MembersInjector.injectMeta(instance, metaProvider.get());
        return instance;
    }


    /**
     * A factory's create() receives each field's current value, so a create() call made before the
     * field it names has been assigned would receive null instead of a provider. The builder
     * providers come first because they need nothing. The network chain then runs interceptors,
     * clients, Retrofit instances, services and the repository, and ends with the callbacks, Meta
     * and RatingUi.
     */
    private void initialize(
            final AppModule appModuleParam,
            final RepositoryModule repositoryModuleParam,
            final OkHttpClientModule okHttpClientModuleParam,
            final RetrofitModule retrofitModuleParam,
            final ApiServicesModule apiServicesModuleParam,
            final AppController appControllerParam) {
        // Each anonymous provider returns a new factory on every get(). None of the factory
        // classes has fields, so two injections of the same class share no per-injection state.
        this.mainActivityFactory = new Provider<MainActivitySubcomponent.Builder>() {
            @Override
            public MainActivitySubcomponent.Builder get() {
                return new MainActivitySubcomponentFactory();
            }
        };
        this.pushSettingsActivityFactory = new Provider<PushSettingsActivityInjector.Builder>() {
            @Override
            public PushSettingsActivityInjector.Builder get() {
                return new PushSettingsActivitySubcomponentFactory();
            }
        };
        this.accountFactory = new Provider<AccountInjector.Builder>() {
            @Override
            public AccountInjector.Builder get() {
                return new AccountSubcomponentFactory();
            }
        };
        this.allCommentsListFactory = new Provider<AllCommentsListInjector.Builder>() {
            @Override
            public AllCommentsListInjector.Builder get() {
                return new AllCommentsListSubcomponentFactory();
            }
        };
        this.bonusDealDetailPageFactory = new Provider<BonusDealDetailPageInjector.Builder>() {
            @Override
            public BonusDealDetailPageInjector.Builder get() {
                return new BonusDealDetailPageSubcomponentFactory();
            }
        };
        this.bonusDealsListFactory = new Provider<BonusDealsListInjector.Builder>() {
            @Override
            public BonusDealsListInjector.Builder get() {
                return new BonusDealsListSubcomponentFactory();
            }
        };
        this.categoryPostsListFactory = new Provider<CategorizedPostListInjector.Builder>() {
            @Override
            public CategorizedPostListInjector.Builder get() {
                return new CategoryPostsListSubcomponentFactory();
            }
        };
        this.consultationDetailPageFactory = new Provider<ConsultationDetailPageInjector.Builder>() {
            @Override
            public ConsultationDetailPageInjector.Builder get() {
                return new ConsultationDetailPageSubcomponentFactory();
            }
        };
        this.consultingPageFactory = new Provider<ConsultingPageInjector.Builder>() {
            @Override
            public ConsultingPageInjector.Builder get() {
                return new ConsultingPageSubcomponentFactory();
            }
        };
        this.dealDetailPageFactory = new Provider<DealDetailPageInjector.Builder>() {
            @Override
            public DealDetailPageInjector.Builder get() {
                return new DealDetailPageSubcomponentFactory();
            }
        };
        this.postExtrasPageFactory = new Provider<PostExtrasPageInjector.Builder>() {
            @Override
            public PostExtrasPageInjector.Builder get() {
                return new PostExtrasPageSubcomponentFactory();
            }
        };
        this.favoriteAndTopDealsFactory = new Provider<FavoriteAndTopDealsListInjector.Builder>() {
            @Override
            public FavoriteAndTopDealsListInjector.Builder get() {
                return new FavoriteAndTopDealsSubcomponentFactory();
            }
        };
        this.hotPostsFactory = new Provider<HotPostsListInjector.Builder>() {
            @Override
            public HotPostsListInjector.Builder get() {
                return new HotPostsSubcomponentFactory();
            }
        };
        this.feedFilterFactory = new Provider<FeedFilterInjector.Builder>() {
            @Override
            public FeedFilterInjector.Builder get() {
                return new FeedFilterSubcomponentFactory();
            }
        };
        this.feedPostsListFactory = new Provider<FeedPostsListInjector.Builder>() {
            @Override
            public FeedPostsListInjector.Builder get() {
                return new FeedPostsListSubcomponentFactory();
            }
        };
        this.loginDialogFactory = new Provider<LoginDialogInjector.Builder>() {
            @Override
            public LoginDialogInjector.Builder get() {
                return new LoginDialogSubcomponentFactory();
            }
        };
        this.postCommentsListFactory = new Provider<PostCommentsListSubcomponent.Builder>() {
            @Override
            public PostCommentsListSubcomponent.Builder get() {
                return new PostCommentsListSubcomponentFactory();
            }
        };
        this.postDetailPageFactory = new Provider<PostDetailPageSubcomponent.Builder>() {
            @Override
            public PostDetailPageSubcomponent.Builder get() {
                return new PostDetailPageSubcomponentFactory();
            }
        };
        this.postDetailsFactory = new Provider<PostDetailsSubcomponent.Builder>() {
            @Override
            public PostDetailsSubcomponent.Builder get() {
                return new PostDetailsSubcomponentFactory();
            }
        };
        // This provider is also reached for CouponsList instances, because createInjectorMap puts
        // it under both keys.
        this.postsListFactory = new Provider<PostsListSubcomponent.Builder>() {
            @Override
            public PostsListSubcomponent.Builder get() {
                return new PostsListSubcomponentFactory();
            }
        };
        this.profileFactory = new Provider<ProfileSubcomponent.Builder>() {
            @Override
            public ProfileSubcomponent.Builder get() {
                return new ProfileSubcomponentFactory();
            }
        };
        this.pushResultsListFactory = new Provider<PushResultsListInjector.Builder>() {
            @Override
            public PushResultsListInjector.Builder get() {
                return new PushResultsListSubcomponentFactory();
            }
        };
        this.registerDialogFactory = new Provider<RegisterDialogInjector.Builder>() {
            @Override
            public RegisterDialogInjector.Builder get() {
                return new RegisterDialogSubcomponentFactory();
            }
        };
        this.searchResultsPostsFactory = new Provider<SearchResultsPostsInjector.Builder>() {
            @Override
            public SearchResultsPostsInjector.Builder get() {
                return new SearchResultsPostsSubcomponentFactory();
            }
        };
        this.shopsListFactory = new Provider<ShopsListInjector.Builder>() {
            @Override
            public ShopsListInjector.Builder get() {
                return new ShopsListSubcomponentFactory();
            }
        };
        this.socketChatFactory = new Provider<SocketChatInjector.Builder>() {
            @Override
            public SocketChatInjector.Builder get() {
                return new SocketChatSubcomponentFactory();
            }
        };
        this.spinnerCategorizedPostsListFactory = new Provider<SpinnerCategorizedPostsListInjector.Builder>() {
            @Override
            public SpinnerCategorizedPostsListInjector.Builder get() {
                return new SpinnerCategorizedPostsListSubcomponentFactory();
            }
        };
        this.userDealsSpinnerPostsFactory = new Provider<UserDealsSpinnerPostsInjector.Builder>() {
            @Override
            public UserDealsSpinnerPostsInjector.Builder get() {
                return new UserDealsSpinnerPostsSubcomponentFactory();
            }
        };
        this.submitConsultationPageFactory = new Provider<SubmitConsultationPageInjector.Builder>() {
            @Override
            public SubmitConsultationPageInjector.Builder get() {
                return new SubmitConsultationPageSubcomponentFactory();
            }
        };
        this.submitDealFactory = new Provider<SubmitDealInjector.Builder>() {
            @Override
            public SubmitDealInjector.Builder get() {
                return new SubmitDealSubcomponentFactory();
            }
        };
        this.submitPostFactory = new Provider<SubmitPostInjector.Builder>() {
            @Override
            public SubmitPostInjector.Builder get() {
                return new SubmitPostSubcomponentFactory();
            }
        };
        this.userDealsCategorizedPostsFactory = new Provider<UserDealsCategorizedPostsInjector.Builder>() {
            @Override
            public UserDealsCategorizedPostsInjector.Builder get() {
                return new UserDealsCategorizedPostsSubcomponentFactory();
            }
        };
        // The last builder provider. None of the network or Meta providers below reads any of
        // these builder fields.
        this.pushReceiverServiceFactory = new Provider<PushReceiverServiceSubcomponent.Builder>() {
            @Override
            public PushReceiverServiceSubcomponent.Builder get() {
                return new PushReceiverSubcomponentFactory();
            }
        };
        // Every provider that needs the Application takes applicationProvider, which is derived
        // from the controller given to the Builder. The endpoint, user agent, cache, API auth and
        // push auth interceptors and the repository all depend on it.
        this.appControllerProvider = InstanceFactory.create(appControllerParam);
        // Plain, not memoized, and assigned directly after the controller provider it wraps.
        this.applicationProvider =
                ApplicationFactory.create(appModuleParam, appControllerProvider);
        // Needs only the OkHttpClientModule, so its place is free as long as it comes before the
        // three clients.
        this.loggingInterceptorProvider =
                DoubleCheck.provider(LoggingInterceptorFactory.create(okHttpClientModuleParam));
        // Needs only the application. It must come before connectivityInterceptorProvider, its
        // only reader.
        this.endpointProvider =
                DoubleCheck.provider(ApiEndpointFactory.create(applicationProvider));
        // Takes the endpoint provider and is assigned after it. The logging and connectivity
        // interceptors are the two inputs that every client shares.
        this.connectivityInterceptorProvider =
                DoubleCheck.provider(
                        ConnectivityInterceptorFactory.create(
                                okHttpClientModuleParam,
                                (Provider) endpointProvider));
        // The last of the first client's three interceptors. It needs the application as well as
        // the module.
        this.userAgentInterceptorProvider =
                DoubleCheck.provider(OkHttpClientModule_ProvideUserAgentInterceptorFactory.create(okHttpClientModuleParam, applicationProvider));
        // First client: logging, connectivity and user agent interceptors, with no cache. Its inputs must
        // already be assigned above.
        this.okHttpClientProvider =
                DoubleCheck.provider(
                        OkHttpClientThreeInterceptorsFactory.create(
                                okHttpClientModuleParam,
                                loggingInterceptorProvider,
                                connectivityInterceptorProvider,
                                userAgentInterceptorProvider));
        // The call adapter and converter factories need only RetrofitModule, so they may sit
        // anywhere before the first Retrofit provider.
        this.callAdapterFactoryProvider =
                DoubleCheck.provider(
                        RetrofitCallAdapterFactoryProvider.create(
                                retrofitModuleParam));
        this.converterFactoryProvider =
                DoubleCheck.provider(
                        RetrofitConverterFactoryProvider.create(
                                retrofitModuleParam));
        // The same cacheProvider goes to both apiOkHttpClientProvider and
        // pushOkHttpClientProvider. okHttpClientProvider takes no cache.
        this.cacheProvider =
                DoubleCheck.provider(CacheFactory.create(okHttpClientModuleParam, applicationProvider));
        // The holder is created before any client. It is given to the session refresh
        // authenticator, the session header interceptor and the repository itself. repositoryProvider
        // is assigned only after all clients and services exist, so the client chain cannot take
        // it directly; it shares the holder instead.
        this.repositoryHolderProvider = DoubleCheck.provider(RepositoryHolder_Factory.getInstance());
        this.sessionRefreshAuthenticatorProvider =
                DoubleCheck.provider(
                        OkHttpClientModule_ProvideSessionRefreshAuthenticatorFactory.create(
                                okHttpClientModuleParam,
                                repositoryHolderProvider));
        // Needs the module and the application, and goes only into the second client.
        this.apiAuthInterceptorProvider =
                DoubleCheck.provider(
                        OkHttpClientModule_ProvideApiAuthInterceptorFactory.create(
                                okHttpClientModuleParam,
                                applicationProvider));
        // Needs only the module. It must be assigned before apiOkHttpClientProvider, its only
        // reader.
        this.timeoutInterceptorProvider =
                DoubleCheck.provider(
                        OkHttpClientModule_ProvideTimeoutInterceptorFactory.create(
                                okHttpClientModuleParam));
        this.sessionHeaderInterceptorProvider =
                DoubleCheck.provider(
                        SessionHeaderInterceptorFactory.create(
                                okHttpClientModuleParam,
                                repositoryHolderProvider));
        // Second client, with the most inputs: cache, logging and connectivity interceptors, the
        // session refresh authenticator, the API auth and timeout interceptors, and the session
        // header interceptor built on the repository holder. All seven must be assigned before this line.
        this.apiOkHttpClientProvider = DoubleCheck
                        .provider(
                                OkHttpClientModule_ProvideOkHttpClientFactory.create(
                                        okHttpClientModuleParam,
                                        cacheProvider,
                                        loggingInterceptorProvider,
                                        connectivityInterceptorProvider,
                                        sessionRefreshAuthenticatorProvider,
                                        apiAuthInterceptorProvider,
                                        timeoutInterceptorProvider,
                                        sessionHeaderInterceptorProvider));
        // Retrofit for ReactiveApiService. It differs from the data and push Retrofit providers in
        // its factory class and its client, but not in its call adapter or converter.
        this.retrofitProvider =
                DoubleCheck.provider(
                        RetrofitFactory.create(
                                retrofitModuleParam,
                                callAdapterFactoryProvider,
                                converterFactoryProvider,
                                apiOkHttpClientProvider));
        // Must follow retrofitProvider, because create() receives that field's value.
        this.reactiveApiServiceProvider =
                DoubleCheck.provider(ReactiveApiServiceFactory.create(apiServicesModuleParam, retrofitProvider));
        // Built on the first client, and feeds ReactiveDataApiService below.
        this.dataRetrofitProvider = DoubleCheck
                .provider(RetrofitBackupFactory.create(
                        retrofitModuleParam,
                        callAdapterFactoryProvider,
                        converterFactoryProvider,
                        okHttpClientProvider));
        // Must follow dataRetrofitProvider for the same reason.
        this.reactiveDataApiServiceProvider =
                DoubleCheck.provider(ReactiveDataApiServiceFactory.create(apiServicesModuleParam, dataRetrofitProvider));
        // Assigned just before the third client, its only reader.
        this.pushAuthInterceptorProvider =
                DoubleCheck.provider(PushAuthInterceptorFactory.create(okHttpClientModuleParam, applicationProvider));
        // Third client: cache plus logging, connectivity and push auth interceptors. It has no user agent
        // interceptor, unlike the first client.
        this.pushOkHttpClientProvider =
                DoubleCheck.provider(
                        OkHttpClientCacheAndInterceptorsFactory.create(
                                okHttpClientModuleParam,
                                cacheProvider,
                                loggingInterceptorProvider,
                                connectivityInterceptorProvider,
                                pushAuthInterceptorProvider));
        // The push Retrofit. Its inputs are the two shared Retrofit factories and
        // pushOkHttpClientProvider.
        this.pushRetrofitProvider = DoubleCheck
                        .provider(
                                RetrofitAlternateFactory.create(
                                        retrofitModuleParam,
                                        callAdapterFactoryProvider,
                                        converterFactoryProvider,
                                        pushOkHttpClientProvider));
        // The last service provider. After this line all three service inputs of the repository
        // are set.
        this.reactivePushApiServiceProvider =
                DoubleCheck.provider(ReactivePushApiServiceFactory.create(apiServicesModuleParam, pushRetrofitProvider));
        // Assigned only once its six inputs are non-null: the application, the first client, the
        // three reactive services and the holder. Because it is memoized, the whole component sees
        // one Repository.
        this.repositoryProvider = DoubleCheck
                        .provider(
                                RepositoryModule_ProvideRepositoryFactory.create(
                                        repositoryModuleParam,
                                        applicationProvider,
                                        okHttpClientProvider,
                                        reactiveApiServiceProvider,
                                        reactiveDataApiServiceProvider,
                                        reactivePushApiServiceProvider,
                                        repositoryHolderProvider));

        this.appMetaCallbacksImplProvider = AppMetaCallbacksImpl_Factory.create(repositoryProvider);
        // The raw cast lets the AppMetaCallbacksImpl provider serve as an AppMetaCallbacks
        // provider, and DoubleCheck then memoizes it.
        this.appMetaCallbacksProvider = DoubleCheck.provider((Provider) appMetaCallbacksImplProvider);
        // The account listener factory takes no inputs. Wrapping it in DoubleCheck is what makes
        // LoginDialog and Meta share one listener.
        this.accountListenerProvider = DoubleCheck.provider((Provider) AccountListener_Factory.getInstance());
        // The three push handler providers follow the same pattern: no inputs, a raw cast to the
        // interface provider, then memoization.
        this.pushRegistrationListenerProvider = DoubleCheck.provider((Provider) PushRegistrationListener_Factory.create());
        this.notificationClickResolverProvider = DoubleCheck.provider((Provider) NotificationClickResolver_Factory.create());
        this.notificationDeleteResolverProvider = DoubleCheck.provider((Provider) NotificationDeleteResolver_Factory.create());
        // Must come after all seven of its inputs, including appMetaCallbacksProvider and the
        // three push handlers assigned just above.
        this.metaProvider =
                DoubleCheck.provider(
                        MetaFactory.create(
                                applicationProvider,
                                repositoryProvider,
                                appMetaCallbacksProvider,
                                accountListenerProvider,
                                pushRegistrationListenerProvider,
                                notificationClickResolverProvider,
                                notificationDeleteResolverProvider));
        // The last assignment. It needs only the repository, and so could sit anywhere after
        // repositoryProvider.
        this.ratingUiProvider = DoubleCheck.provider(RatingUi_Factory.create(repositoryProvider));
    }

    /**
     * The controller is filled in place. The value returned by injectAppController is discarded.
     */
    @Override
    public void inject(AppController app) {
        injectAppController(app);
    }

    /**
     * The modules have no-argument constructors and are created in build(), so the controller is
     * the Builder's only state.
     */
    private static final class Builder implements AppComponent.Builder {
        private AppController controller;

        @Override
        public AppComponent build() {
            // Throws IllegalStateException if application(...) was never called, so a component
            // can never be built with a null controller.
            Preconditions.checkBuilderRequirement(controller, AppController.class);
            // Each build() creates a new component with its own DoubleCheck providers. Building
            // twice from one Builder gives two Repositories, two Meta objects and two sets of
            // clients, and the two components share none of them.
            return new DaggerAppComponent(new AppModule(), new RepositoryModule(), new OkHttpClientModule(), new RetrofitModule(), new ApiServicesModule(), controller);
        }

        /**
         * Stores the controller and returns this Builder so that calls can be chained.
         */
        @Override
        public Builder application(AppController appController) {
            // Throws NullPointerException on null. That leaves a skipped call as the only way the
            // check in build() can fail.
            Preconditions.checkNotNull(appController);
            // A second call replaces the controller stored by the first one.
            this.controller = appController;
            return this;
        }
    }

    /**
     * Like every factory here, it rejects a null instance and returns a new impl on each call. The
     * impl holds no per-instance state.
     */
    private final class PushReceiverSubcomponentFactory
            implements PushReceiverServiceSubcomponent.Builder {
        @Override
        public PushReceiverServiceSubcomponent create(PushReceiverService instance) {
            // The dispatcher passes the same instance to create and then to inject, so this check
            // also guards the inject call that follows.
            Preconditions.checkNotNull(instance);
            return new PushReceiverSubcomponentImpl(instance);
        }
    }

    /**
     * The constructor drops its argument, and inject receives the instance again from the
     * dispatcher.
     */
    private final class PushReceiverSubcomponentImpl implements PushReceiverServiceSubcomponent {

        private PushReceiverSubcomponentImpl(PushReceiverService instance) {}

        /**
         * Sets the repository and nothing else. PushReceiverService gets no Meta and no
         * dispatching injector.
         */
        private PushReceiverService injectPushReceiverService(PushReceiverService instance) {
            PushReceiverMembersInjector.injectRepository(
                    instance, (Repository) repositoryProvider.get());
            return instance;
        }

        @Override
        public void inject(PushReceiverService instance) {
            injectPushReceiverService(instance);
        }
    }

    /**
     * Builder for UserDealsCategorizedPosts. It is keyed by that class name in createInjectorMap.
     */
    private final class UserDealsCategorizedPostsSubcomponentFactory
            implements UserDealsCategorizedPostsInjector.Builder {
        @Override
        public UserDealsCategorizedPostsInjector create(UserDealsCategorizedPosts instance) {
            Preconditions.checkNotNull(instance);
            return new UserDealsCategorizedPostsSubcomponentImpl(instance);
        }
    }

    private final class UserDealsCategorizedPostsSubcomponentImpl implements UserDealsCategorizedPostsInjector {

        private UserDealsCategorizedPostsSubcomponentImpl(UserDealsCategorizedPosts instance) {}

        /**
         * Makes the same four calls as PostsListSubcomponentImpl: the shared repository, RatingUi
         * and Meta, then a new DispatchingAndroidInjector over the same class map.
         */
        private UserDealsCategorizedPosts injectUserDealsCategorizedPosts(UserDealsCategorizedPosts instance) {

            PostsList_MembersInjector.injectRepository(
                    instance, (Repository) repositoryProvider.get());
            PostsList_MembersInjector.injectRatingUi(instance, (RatingUi) ratingUiProvider.get());
            PostsList_MembersInjector.injectMeta(instance, metaProvider.get());

            // The dispatching injector is the only new object created for this injection. The
            // other three values are the component's memoized singletons.
            PostsList_MembersInjector.injectAndroidInjector(
                    instance, createDispatchingAndroidInjector());
            return instance;
        }

        @Override
        public void inject(UserDealsCategorizedPosts instance) {
            injectUserDealsCategorizedPosts(instance);
        }
    }

    /**
     * Builder for SubmitPost.
     */
    private final class SubmitPostSubcomponentFactory
            implements SubmitPostInjector.Builder {
        @Override
        public SubmitPostInjector create(SubmitPost instance) {
            Preconditions.checkNotNull(instance);
            return new SubmitPostSubcomponentImpl(instance);
        }
    }

    private final class SubmitPostSubcomponentImpl implements SubmitPostInjector {

        private SubmitPostSubcomponentImpl(SubmitPost instance) {}

        /**
         * Repository first, then a new dispatching injector. SubmitDeal and SubmitConsultationPage
         * repeat these two steps through the same SubmitPostMembersInjector.
         */
        private SubmitPost injectSubmitPost(SubmitPost instance) {

            SubmitPostMembersInjector.injectRepository(
                    instance, (Repository) repositoryProvider.get());

            // Each injection creates its own dispatching injector, so two SubmitPost instances
            // never share one injector object.
            SubmitPostMembersInjector.injectAndroidInjector(
                    instance, createDispatchingAndroidInjector());
            return instance;
        }

        @Override
        public void inject(SubmitPost instance) {
            injectSubmitPost(instance);
        }
    }

    private final class SubmitDealSubcomponentFactory
            implements SubmitDealInjector.Builder {
        @Override
        public SubmitDealInjector create(SubmitDeal instance) {
            Preconditions.checkNotNull(instance);
            return new SubmitDealSubcomponentImpl(instance);
        }
    }

    /**
     * SubmitDeal is the only class here that goes through two members injectors for the same
     * value.
     */
    private final class SubmitDealSubcomponentImpl implements SubmitDealInjector {

        private SubmitDealSubcomponentImpl(SubmitDeal instance) {}

        /**
         * First the two SubmitPostMembersInjector steps run, then SubmitDealMembersInjector.
         */
        private SubmitDeal injectSubmitDeal(SubmitDeal instance) {

            SubmitPostMembersInjector.injectRepository(
                    instance, (Repository) repositoryProvider.get());

            SubmitPostMembersInjector.injectAndroidInjector(
                    instance, createDispatchingAndroidInjector());
            // repositoryProvider is memoized, so this second repository injection passes the same
            // Repository object that the first step set, this time through
            // SubmitDealMembersInjector.
            SubmitDealMembersInjector.injectRepository(
                    instance, (Repository) repositoryProvider.get());
            return instance;
        }

        @Override
        public void inject(SubmitDeal instance) {
            injectSubmitDeal(instance);
        }
    }

    private final class SubmitConsultationPageSubcomponentFactory
            implements SubmitConsultationPageInjector.Builder {
        @Override
        public SubmitConsultationPageInjector create(SubmitConsultationPage instance) {
            Preconditions.checkNotNull(instance);
            return new SubmitConsultationPageSubcomponentImpl(instance);
        }
    }

    /**
     * Builder target for SubmitConsultationPage. No injector of its own is called for it.
     */
    private final class SubmitConsultationPageSubcomponentImpl
            implements SubmitConsultationPageInjector {

        private SubmitConsultationPageSubcomponentImpl(SubmitConsultationPage instance) {}

        /**
         * Only the two SubmitPostMembersInjector steps run: the repository, then a new dispatching
         * injector.
         */
        private SubmitConsultationPage injectSubmitConsultationPage(SubmitConsultationPage instance) {

            SubmitPostMembersInjector.injectRepository(
                    instance, (Repository) repositoryProvider.get());

            SubmitPostMembersInjector.injectAndroidInjector(
                    instance, createDispatchingAndroidInjector());
            return instance;
        }

        @Override
        public void inject(SubmitConsultationPage instance) {
            injectSubmitConsultationPage(instance);
        }
    }

    /**
     * Builder for UserDealsSpinnerPosts.
     */
    private final class UserDealsSpinnerPostsSubcomponentFactory
            implements UserDealsSpinnerPostsInjector.Builder {
        @Override
        public UserDealsSpinnerPostsInjector create(UserDealsSpinnerPosts instance) {
            Preconditions.checkNotNull(instance);
            return new UserDealsSpinnerPostsSubcomponentImpl(instance);
        }
    }

    private final class UserDealsSpinnerPostsSubcomponentImpl
            implements UserDealsSpinnerPostsInjector {

        private UserDealsSpinnerPostsSubcomponentImpl(UserDealsSpinnerPosts instance) {}

        /**
         * Same four steps as every PostsList_MembersInjector-based list. Only the dispatching
         * injector is new for each instance.
         */
        private UserDealsSpinnerPosts injectUserDealsSpinnerPosts(UserDealsSpinnerPosts instance) {

            PostsList_MembersInjector.injectRepository(
                    instance, (Repository) repositoryProvider.get());
            PostsList_MembersInjector.injectRatingUi(instance, (RatingUi) ratingUiProvider.get());
            PostsList_MembersInjector.injectMeta(instance, metaProvider.get());

            PostsList_MembersInjector.injectAndroidInjector(
                    instance, createDispatchingAndroidInjector());
            return instance;
        }

        @Override
        public void inject(UserDealsSpinnerPosts instance) {
            injectUserDealsSpinnerPosts(instance);
        }
    }

    private final class SpinnerCategorizedPostsListSubcomponentFactory
            implements SpinnerCategorizedPostsListInjector.Builder {
        @Override
        public SpinnerCategorizedPostsListInjector create(SpinnerCategorizedPostsList instance) {
            Preconditions.checkNotNull(instance);
            return new SpinnerCategorizedPostsListSubcomponentImpl(instance);
        }
    }

    /**
     * Builder target for SpinnerCategorizedPostsList.
     */
    private final class SpinnerCategorizedPostsListSubcomponentImpl
            implements SpinnerCategorizedPostsListInjector {

        private SpinnerCategorizedPostsListSubcomponentImpl(SpinnerCategorizedPostsList instance) {}

        /**
         * Again the PostsList_MembersInjector sequence: repository, RatingUi, Meta, then a new
         * dispatching injector.
         */
        private SpinnerCategorizedPostsList injectSpinnerCategorizedPostsList(
                SpinnerCategorizedPostsList instance) {

            PostsList_MembersInjector.injectRepository(
                    instance, (Repository) repositoryProvider.get());
            PostsList_MembersInjector.injectRatingUi(instance, (RatingUi) ratingUiProvider.get());
            PostsList_MembersInjector.injectMeta(instance, metaProvider.get());

            PostsList_MembersInjector.injectAndroidInjector(
                    instance, createDispatchingAndroidInjector());
            return instance;
        }

        @Override
        public void inject(SpinnerCategorizedPostsList instance) {
            injectSpinnerCategorizedPostsList(instance);
        }
    }

    /**
     * Builder for SocketChat.
     */
    private final class SocketChatSubcomponentFactory
            implements SocketChatInjector.Builder {
        @Override
        public SocketChatInjector create(SocketChat instance) {
            Preconditions.checkNotNull(instance);
            return new SocketChatSubcomponentImpl(instance);
        }
    }

    private final class SocketChatSubcomponentImpl implements SocketChatInjector {

        private SocketChatSubcomponentImpl(SocketChat instance) {}

        /**
         * SocketChat receives only the repository. It gets no Meta, no RatingUi and no dispatching
         * injector.
         */
        private SocketChat injectSocketChat(SocketChat instance) {
            SocketChatMembersInjector.injectRepository(instance, (Repository) repositoryProvider.get());
            return instance;
        }

        @Override
        public void inject(SocketChat instance) {
            injectSocketChat(instance);
        }
    }

    private final class ShopsListSubcomponentFactory
            implements ShopsListInjector.Builder {
        @Override
        public ShopsListInjector create(ShopsList instance) {
            Preconditions.checkNotNull(instance);
            return new ShopsListSubcomponentImpl(instance);
        }
    }

    /**
     * ShopsList takes the repository and Meta, but neither RatingUi nor a dispatching injector,
     * unlike the post lists.
     */
    private final class ShopsListSubcomponentImpl implements ShopsListInjector {

        private ShopsListSubcomponentImpl(ShopsList instance) {}

        /**
         * Repository first, then Meta. Both are memoized, so the order does not change which
         * objects are set.
         */
        private ShopsList injectShopsList(ShopsList instance) {
            ShopsListMembersInjector.injectRepository(
                    instance, (Repository) repositoryProvider.get());
            // The same Meta object the AppController holds.
            ShopsListMembersInjector.injectMeta(instance, metaProvider.get());
            return instance;
        }

        @Override
        public void inject(ShopsList instance) {
            injectShopsList(instance);
        }
    }

    /**
     * Builder for SearchResultsPosts.
     */
    private final class SearchResultsPostsSubcomponentFactory
            implements SearchResultsPostsInjector.Builder {
        @Override
        public SearchResultsPostsInjector create(SearchResultsPosts instance) {
            Preconditions.checkNotNull(instance);
            return new SearchResultsPostsSubcomponentImpl(instance);
        }
    }

    private final class SearchResultsPostsSubcomponentImpl implements SearchResultsPostsInjector {

        private SearchResultsPostsSubcomponentImpl(SearchResultsPosts instance) {}

        /**
         * Uses the PostsList_MembersInjector sequence, with a new dispatching injector made for
         * each instance.
         */
        private SearchResultsPosts injectSearchResultsPosts(SearchResultsPosts instance) {

            PostsList_MembersInjector.injectRepository(
                    instance, (Repository) repositoryProvider.get());
            PostsList_MembersInjector.injectRatingUi(instance, (RatingUi) ratingUiProvider.get());
            PostsList_MembersInjector.injectMeta(instance, metaProvider.get());

            PostsList_MembersInjector.injectAndroidInjector(
                    instance, createDispatchingAndroidInjector());
            return instance;
        }

        @Override
        public void inject(SearchResultsPosts instance) {
            injectSearchResultsPosts(instance);
        }
    }

    /**
     * Builder for RegisterDialog.
     */
    private final class RegisterDialogSubcomponentFactory
            implements RegisterDialogInjector.Builder {
        @Override
        public RegisterDialogInjector create(RegisterDialog instance) {
            Preconditions.checkNotNull(instance);
            return new RegisterDialogSubcomponentImpl(instance);
        }
    }

    private final class RegisterDialogSubcomponentImpl implements RegisterDialogInjector {

        private RegisterDialogSubcomponentImpl(RegisterDialog instance) {}

        /**
         * Only the repository is set here. Unlike LoginDialog, RegisterDialog receives no
         * AccountManager.Listener.
         */
        private RegisterDialog injectRegisterDialog(RegisterDialog instance) {

            RegisterDialogMembersInjector.injectRepository(
                    instance, (Repository) repositoryProvider.get());
            return instance;
        }

        @Override
        public void inject(RegisterDialog instance) {
            injectRegisterDialog(instance);
        }
    }

    /**
     * Builder for PushResultsList.
     */
    private final class PushResultsListSubcomponentFactory
            implements PushResultsListInjector.Builder {
        @Override
        public PushResultsListInjector create(PushResultsList instance) {
            Preconditions.checkNotNull(instance);
            return new PushResultsListSubcomponentImpl(instance);
        }
    }

    private final class PushResultsListSubcomponentImpl
            implements PushResultsListInjector {

        private PushResultsListSubcomponentImpl(PushResultsList instance) {}

        /**
         * Same four PostsList_MembersInjector steps as the other lists.
         */
        private PushResultsList injectPushResultsList(PushResultsList instance) {

            PostsList_MembersInjector.injectRepository(
                    instance, (Repository) repositoryProvider.get());
            PostsList_MembersInjector.injectRatingUi(instance, (RatingUi) ratingUiProvider.get());
            PostsList_MembersInjector.injectMeta(instance, metaProvider.get());

            PostsList_MembersInjector.injectAndroidInjector(
                    instance, createDispatchingAndroidInjector());
            return instance;
        }

        @Override
        public void inject(PushResultsList instance) {
            injectPushResultsList(instance);
        }
    }

    /**
     * Builder for Profile.
     */
    private final class ProfileSubcomponentFactory
            implements ProfileSubcomponent.Builder {
        @Override
        public ProfileSubcomponent create(Profile instance) {
            Preconditions.checkNotNull(instance);
            return new ProfileSubcomponentImpl(instance);
        }
    }

    private final class ProfileSubcomponentImpl implements ProfileSubcomponent {

        private ProfileSubcomponentImpl(Profile instance) {}

        /**
         * Only the repository is set, through ProfileMembersInjector.
         */
        private Profile injectProfile(Profile instance) {
            ProfileMembersInjector.injectRepository(
                    instance, (Repository) repositoryProvider.get());
            return instance;
        }

        @Override
        public void inject(Profile instance) {
            injectProfile(instance);
        }
    }

    private final class PostsListSubcomponentFactory
            implements PostsListSubcomponent.Builder {
        @Override
        public PostsListSubcomponent create(PostsList instance) {
            Preconditions.checkNotNull(instance);
            return new PostsListSubcomponentImpl(instance);
        }
    }

    /**
     * This impl serves both PostsList and CouponsList instances, because the map routes both
     * classes to postsListFactory.
     */
    private final class PostsListSubcomponentImpl implements PostsListSubcomponent {

        private PostsListSubcomponentImpl(PostsList instance) {}

        /**
         * Repository, RatingUi and Meta come from memoized providers. The dispatching injector is
         * the only object created fresh for each call.
         */
        private PostsList injectPostsList(PostsList instance) {

            PostsList_MembersInjector.injectRepository(
                    instance, (Repository) repositoryProvider.get());
            PostsList_MembersInjector.injectRatingUi(instance, (RatingUi) ratingUiProvider.get());
            PostsList_MembersInjector.injectMeta(instance, metaProvider.get());

            // Built last, after the three shared values are in place.
            PostsList_MembersInjector.injectAndroidInjector(
                    instance, createDispatchingAndroidInjector());
            return instance;
        }

        @Override
        public void inject(PostsList instance) {
            injectPostsList(instance);
        }
    }

    /**
     * Builder for PostDetails.
     */
    private final class PostDetailsSubcomponentFactory
            implements PostDetailsSubcomponent.Builder {
        @Override
        public PostDetailsSubcomponent create(PostDetails instance) {
            Preconditions.checkNotNull(instance);
            return new PostDetailsSubcomponentImpl(instance);
        }
    }

    private final class PostDetailsSubcomponentImpl
            implements PostDetailsSubcomponent {

        private PostDetailsSubcomponentImpl(PostDetails instance) {}

        /**
         * Sets the repository through PostDetails_MembersInjector. The detail page classes use
         * PostDetailPage_MembersInjector instead.
         */
        private PostDetails injectPostDetails(PostDetails instance) {

            PostDetails_MembersInjector.injectRepository(
                    instance, (Repository) repositoryProvider.get());
            return instance;
        }

        @Override
        public void inject(PostDetails instance) {
            injectPostDetails(instance);
        }
    }

    private final class PostDetailPageSubcomponentFactory
            implements PostDetailPageSubcomponent.Builder {
        @Override
        public PostDetailPageSubcomponent create(PostDetailPage instance) {
            Preconditions.checkNotNull(instance);
            return new PostDetailPageSubcomponentImpl(instance);
        }
    }

    /**
     * PostDetailPage_MembersInjector, used here, is also used for the repository of
     * DealDetailPage, PostExtrasPage, ConsultationDetailPage and BonusDealDetailPage.
     */
    private final class PostDetailPageSubcomponentImpl
            implements PostDetailPageSubcomponent {

        private PostDetailPageSubcomponentImpl(PostDetailPage instance) {}

        /**
         * Only the repository is set. No RatingUi and no dispatching injector.
         */
        private PostDetailPage injectPostDetailPage(PostDetailPage instance) {

            PostDetailPage_MembersInjector.injectRepository(
                    instance, (Repository) repositoryProvider.get());

            return instance;
        }

        @Override
        public void inject(PostDetailPage instance) {
            injectPostDetailPage(instance);
        }
    }

    private final class PostCommentsListSubcomponentFactory
            implements PostCommentsListSubcomponent.Builder {
        @Override
        public PostCommentsListSubcomponent create(PostCommentsList instance) {
            Preconditions.checkNotNull(instance);
            return new PostCommentsListSubcomponentImpl(instance);
        }
    }

    /**
     * Builder target for PostCommentsList.
     */
    private final class PostCommentsListSubcomponentImpl
            implements PostCommentsListSubcomponent {

        private PostCommentsListSubcomponentImpl(PostCommentsList instance) {}

        /**
         * Dispatching injector first, through the shared CommentsListInjector, then the repository
         * through PostCommentsListMembersInjector. AllCommentsList follows the same two steps with
         * its own repository injector.
         */
        private PostCommentsList injectPostCommentsList(PostCommentsList instance) {

            CommentsListInjector.injectAndroidInjector(
                    instance, createDispatchingAndroidInjector());

            // The same Repository object every other injection receives.
            PostCommentsListMembersInjector.injectRepository(
                    instance, (Repository) repositoryProvider.get());

            return instance;
        }

        @Override
        public void inject(PostCommentsList instance) {
            injectPostCommentsList(instance);
        }
    }

    /**
     * Builder for LoginDialog.
     */
    private final class LoginDialogSubcomponentFactory
            implements LoginDialogInjector.Builder {
        @Override
        public LoginDialogInjector create(LoginDialog instance) {
            Preconditions.checkNotNull(instance);
            return new LoginDialogSubcomponentImpl(instance);
        }
    }

    private final class LoginDialogSubcomponentImpl implements LoginDialogInjector {

        private LoginDialogSubcomponentImpl(LoginDialog instance) {}

        /**
         * LoginDialog is the only class here that receives AccountManager.Listener.
         */
        private LoginDialog injectLoginDialog(LoginDialog instance) {

            LoginDialogMembersInjector.injectRepository(
                    instance, (Repository) repositoryProvider.get());

            // The listener is the memoized object that Meta was also built with, so both work with
            // one AccountManager.Listener.
            LoginDialogMembersInjector.injectListener(
                    instance, (AccountManager.Listener) accountListenerProvider.get());
            return instance;
        }

        @Override
        public void inject(LoginDialog instance) {
            injectLoginDialog(instance);
        }
    }

    private final class FeedPostsListSubcomponentFactory
            implements FeedPostsListInjector.Builder {
        @Override
        public FeedPostsListInjector create(FeedPostsList instance) {
            Preconditions.checkNotNull(instance);
            return new FeedPostsListSubcomponentImpl(instance);
        }
    }

    /**
     * Builder target for FeedPostsList.
     */
    private final class FeedPostsListSubcomponentImpl implements FeedPostsListInjector {

        private FeedPostsListSubcomponentImpl(FeedPostsList instance) {}

        /**
         * The four PostsList_MembersInjector steps, in the same order as the other lists.
         */
        private FeedPostsList injectFeedPostsList(FeedPostsList instance) {

            PostsList_MembersInjector.injectRepository(
                    instance, (Repository) repositoryProvider.get());
            PostsList_MembersInjector.injectRatingUi(instance, (RatingUi) ratingUiProvider.get());
            PostsList_MembersInjector.injectMeta(instance, metaProvider.get());

            PostsList_MembersInjector.injectAndroidInjector(
                    instance, createDispatchingAndroidInjector());
            return instance;
        }

        @Override
        public void inject(FeedPostsList instance) {
            injectFeedPostsList(instance);
        }
    }

    private final class FeedFilterSubcomponentFactory
            implements FeedFilterInjector.Builder {
        @Override
        public FeedFilterInjector create(FeedFilter instance) {
            Preconditions.checkNotNull(instance);
            return new FeedFilterSubcomponentImpl(instance);
        }
    }

    /**
     * Builder target for FeedFilter.
     */
    private final class FeedFilterSubcomponentImpl implements FeedFilterInjector {

        private FeedFilterSubcomponentImpl(FeedFilter instance) {}

        /**
         * FeedFilter receives only the repository, through its own members injector.
         */
        private FeedFilter injectFeedFilter(FeedFilter instance) {
            FeedFilterMembersInjector.injectRepository(instance, (Repository) repositoryProvider.get());
            return instance;
        }

        @Override
        public void inject(FeedFilter instance) {
            injectFeedFilter(instance);
        }
    }

    private final class HotPostsSubcomponentFactory
            implements HotPostsListInjector.Builder {
        @Override
        public HotPostsListInjector create(HotPostsList instance) {
            Preconditions.checkNotNull(instance);
            return new HotPostsSubcomponentImpl(instance);
        }
    }

    /**
     * Builder target for HotPostsList, the class traced in createInjectorMap.
     */
    private final class HotPostsSubcomponentImpl implements HotPostsListInjector {

        private HotPostsSubcomponentImpl(HotPostsList instance) {}

        /**
         * Repository, RatingUi, Meta, then a new dispatching injector.
         */
        private HotPostsList injectHotPosts(HotPostsList instance) {

            PostsList_MembersInjector.injectRepository(
                    instance, (Repository) repositoryProvider.get());
            PostsList_MembersInjector.injectRatingUi(instance, (RatingUi) ratingUiProvider.get());
            PostsList_MembersInjector.injectMeta(instance, metaProvider.get());

            PostsList_MembersInjector.injectAndroidInjector(
                    instance, createDispatchingAndroidInjector());
            return instance;
        }

        @Override
        public void inject(HotPostsList instance) {
            injectHotPosts(instance);
        }
    }

    private final class FavoriteAndTopDealsSubcomponentFactory
            implements FavoriteAndTopDealsListInjector.Builder {
        @Override
        public FavoriteAndTopDealsListInjector create(FavoriteAndTopDealsList instance) {
            Preconditions.checkNotNull(instance);
            return new FavoriteAndTopDealsSubcomponentImpl(instance);
        }
    }

    /**
     * Builder target for FavoriteAndTopDealsList.
     */
    private final class FavoriteAndTopDealsSubcomponentImpl
            implements FavoriteAndTopDealsListInjector {

        private FavoriteAndTopDealsSubcomponentImpl(FavoriteAndTopDealsList instance) {}

        /**
         * The same four PostsList_MembersInjector steps as the other lists.
         */
        private FavoriteAndTopDealsList injectFavoriteAndTopDealsList(
                FavoriteAndTopDealsList instance) {

            PostsList_MembersInjector.injectRepository(
                    instance, (Repository) repositoryProvider.get());
            PostsList_MembersInjector.injectRatingUi(instance, (RatingUi) ratingUiProvider.get());
            PostsList_MembersInjector.injectMeta(instance, metaProvider.get());

            PostsList_MembersInjector.injectAndroidInjector(
                    instance, createDispatchingAndroidInjector());
            return instance;
        }

        @Override
        public void inject(FavoriteAndTopDealsList instance) {
            injectFavoriteAndTopDealsList(instance);
        }
    }

    private final class PostExtrasPageSubcomponentFactory
            implements PostExtrasPageInjector.Builder {
        @Override
        public PostExtrasPageInjector create(PostExtrasPage instance) {
            Preconditions.checkNotNull(instance);
            return new PostExtrasPageSubcomponentImpl(instance);
        }
    }

    /**
     * Builder target for PostExtrasPage.
     */
    private final class PostExtrasPageSubcomponentImpl
            implements PostExtrasPageInjector {

        private PostExtrasPageSubcomponentImpl(PostExtrasPage instance) {}

        /**
         * Wired exactly like DealDetailPage: the repository through
         * PostDetailPage_MembersInjector, then RatingUi through DealDetailPage_MembersInjector.
         */
        private PostExtrasPage injectPostExtrasPage(PostExtrasPage instance) {

            PostDetailPage_MembersInjector.injectRepository(
                    instance, (Repository) repositoryProvider.get());

            // The same RatingUi instance the post lists receive.
            DealDetailPage_MembersInjector.injectRatingUi(
                    instance, (RatingUi) ratingUiProvider.get());
            return instance;
        }

        @Override
        public void inject(PostExtrasPage instance) {
            injectPostExtrasPage(instance);
        }
    }

    private final class DealDetailPageSubcomponentFactory
            implements DealDetailPageInjector.Builder {
        @Override
        public DealDetailPageInjector create(DealDetailPage instance) {
            Preconditions.checkNotNull(instance);
            return new DealDetailPageSubcomponentImpl(instance);
        }
    }

    /**
     * Builder target for DealDetailPage.
     */
    private final class DealDetailPageSubcomponentImpl
            implements DealDetailPageInjector {

        private DealDetailPageSubcomponentImpl(DealDetailPage instance) {}

        /**
         * DealDetailPage and PostExtrasPage are the only detail pages given RatingUi.
         * ConsultationDetailPage and BonusDealDetailPage take the repository alone.
         */
        private DealDetailPage injectDealDetailPage(DealDetailPage instance) {

            PostDetailPage_MembersInjector.injectRepository(
                    instance, (Repository) repositoryProvider.get());

            DealDetailPage_MembersInjector.injectRatingUi(
                    instance, (RatingUi) ratingUiProvider.get());
            return instance;
        }

        @Override
        public void inject(DealDetailPage instance) {
            injectDealDetailPage(instance);
        }
    }

    private final class ConsultingPageSubcomponentFactory
            implements ConsultingPageInjector.Builder {
        @Override
        public ConsultingPageInjector create(ConsultingPage instance) {
            Preconditions.checkNotNull(instance);
            return new ConsultingPageSubcomponentImpl(instance);
        }
    }

    /**
     * Builder target for ConsultingPage.
     */
    private final class ConsultingPageSubcomponentImpl
            implements ConsultingPageInjector {

        private ConsultingPageSubcomponentImpl(ConsultingPage instance) {}

        /**
         * ConsultingPage sits in the community package but goes through PostsList_MembersInjector
         * for all four values, exactly like a post list.
         */
        private ConsultingPage injectConsultingPage(ConsultingPage instance) {

            PostsList_MembersInjector.injectRepository(
                    instance, (Repository) repositoryProvider.get());
            PostsList_MembersInjector.injectRatingUi(instance, (RatingUi) ratingUiProvider.get());
            PostsList_MembersInjector.injectMeta(instance, metaProvider.get());

            PostsList_MembersInjector.injectAndroidInjector(
                    instance, createDispatchingAndroidInjector());
            return instance;
        }

        @Override
        public void inject(ConsultingPage instance) {
            injectConsultingPage(instance);
        }
    }

    private final class ConsultationDetailPageSubcomponentFactory
            implements ConsultationDetailPageInjector.Builder {
        @Override
        public ConsultationDetailPageInjector create(ConsultationDetailPage instance) {
            Preconditions.checkNotNull(instance);
            return new ConsultationDetailPageSubcomponentImpl(instance);
        }
    }

    /**
     * Builder target for ConsultationDetailPage.
     */
    private final class ConsultationDetailPageSubcomponentImpl
            implements ConsultationDetailPageInjector {

        private ConsultationDetailPageSubcomponentImpl(ConsultationDetailPage instance) {}

        /**
         * Only the repository, through PostDetailPage_MembersInjector.
         */
        private ConsultationDetailPage injectConsultationDetailPage(ConsultationDetailPage instance) {

            PostDetailPage_MembersInjector.injectRepository(
                    instance, (Repository) repositoryProvider.get());

            return instance;
        }

        @Override
        public void inject(ConsultationDetailPage instance) {
            injectConsultationDetailPage(instance);
        }
    }

    private final class CategoryPostsListSubcomponentFactory
            implements CategorizedPostListInjector.Builder {
        @Override
        public CategorizedPostListInjector create(CategorizedPostList instance) {
            Preconditions.checkNotNull(instance);
            return new CategoryPostsListSubcomponentImpl(instance);
        }
    }

    /**
     * Injects CategorizedPostList, the class that createInjectorMap pairs with
     * categoryPostsListFactory.
     */
    private final class CategoryPostsListSubcomponentImpl
            implements CategorizedPostListInjector {

        private CategoryPostsListSubcomponentImpl(CategorizedPostList instance) {}

        /**
         * The four PostsList_MembersInjector steps, with a new dispatching injector made for each
         * instance.
         */
        private CategorizedPostList injectCategoryPostsList(CategorizedPostList instance) {

            PostsList_MembersInjector.injectRepository(
                    instance, (Repository) repositoryProvider.get());
            PostsList_MembersInjector.injectRatingUi(instance, (RatingUi) ratingUiProvider.get());
            PostsList_MembersInjector.injectMeta(instance, metaProvider.get());

            PostsList_MembersInjector.injectAndroidInjector(
                    instance, createDispatchingAndroidInjector());
            return instance;
        }

        @Override
        public void inject(CategorizedPostList instance) {
            injectCategoryPostsList(instance);
        }
    }

    private final class BonusDealsListSubcomponentFactory
            implements BonusDealsListInjector.Builder {
        @Override
        public BonusDealsListInjector create(BonusDealsList instance) {
            Preconditions.checkNotNull(instance);
            return new BonusDealsListSubcomponentImpl(instance);
        }
    }

    /**
     * Builder target for BonusDealsList.
     */
    private final class BonusDealsListSubcomponentImpl
            implements BonusDealsListInjector {

        private BonusDealsListSubcomponentImpl(BonusDealsList instance) {}

        /**
         * Same four steps as the other lists.
         */
        private BonusDealsList injectBonusDealsList(BonusDealsList instance) {

            PostsList_MembersInjector.injectRepository(
                    instance, (Repository) repositoryProvider.get());
            PostsList_MembersInjector.injectRatingUi(instance, (RatingUi) ratingUiProvider.get());
            PostsList_MembersInjector.injectMeta(instance, metaProvider.get());

            PostsList_MembersInjector.injectAndroidInjector(
                    instance, createDispatchingAndroidInjector());
            return instance;
        }

        @Override
        public void inject(BonusDealsList instance) {
            injectBonusDealsList(instance);
        }
    }

    private final class BonusDealDetailPageSubcomponentFactory
            implements BonusDealDetailPageInjector.Builder {
        @Override
        public BonusDealDetailPageInjector create(BonusDealDetailPage instance) {
            Preconditions.checkNotNull(instance);
            return new BonusDealDetailPageSubcomponentImpl(instance);
        }
    }

    /**
     * Builder target for BonusDealDetailPage.
     */
    private final class BonusDealDetailPageSubcomponentImpl
            implements BonusDealDetailPageInjector {

        private BonusDealDetailPageSubcomponentImpl(BonusDealDetailPage instance) {}

        /**
         * Only the repository, through PostDetailPage_MembersInjector. No RatingUi is set, unlike
         * DealDetailPage.
         */
        private BonusDealDetailPage injectBonusDealDetailPage(BonusDealDetailPage instance) {

            PostDetailPage_MembersInjector.injectRepository(
                    instance, (Repository) repositoryProvider.get());

            return instance;
        }

        @Override
        public void inject(BonusDealDetailPage instance) {
            injectBonusDealDetailPage(instance);
        }
    }

    private final class AllCommentsListSubcomponentFactory
            implements AllCommentsListInjector.Builder {
        @Override
        public AllCommentsListInjector create(AllCommentsList instance) {
            Preconditions.checkNotNull(instance);
            return new AllCommentsListSubcomponentImpl(instance);
        }
    }

    /**
     * Builder target for AllCommentsList.
     */
    private final class AllCommentsListSubcomponentImpl
            implements AllCommentsListInjector {

        private AllCommentsListSubcomponentImpl(AllCommentsList instance) {}

        private AllCommentsList injectAllCommentsList(AllCommentsList instance) {

            // Dispatching injector first, through CommentsListInjector, then the repository
            // through AllCommentsListMembersInjector, mirroring PostCommentsList.
            CommentsListInjector.injectAndroidInjector(
                    instance, createDispatchingAndroidInjector());

            AllCommentsListMembersInjector.injectRepository(
                    instance, (Repository) repositoryProvider.get());

            return instance;
        }

        @Override
        public void inject(AllCommentsList instance) {
            injectAllCommentsList(instance);
        }
    }

    private final class AccountSubcomponentFactory
            implements AccountInjector.Builder {
        @Override
        public AccountInjector create(Account instance) {
            Preconditions.checkNotNull(instance);
            return new AccountSubcomponentImpl(instance);
        }
    }

    /**
     * Builder target for Account.
     */
    private final class AccountSubcomponentImpl implements AccountInjector {

        private AccountSubcomponentImpl(Account instance) {}

        /**
         * Account receives only the repository.
         */
        private Account injectAccount(Account instance) {
            AccountMembersInjector.injectRepository(instance, (Repository) repositoryProvider.get());
            return instance;
        }

        @Override
        public void inject(Account instance) {
            injectAccount(instance);
        }
    }

    private final class PushSettingsActivitySubcomponentFactory
            implements PushSettingsActivityInjector.Builder {
        @Override
        public PushSettingsActivityInjector create(PushSettingsActivity instance) {
            Preconditions.checkNotNull(instance);
            return new PushSettingsActivitySubcomponentImpl(instance);
        }
    }

    /**
     * Builder target for PushSettingsActivity.
     */
    private final class PushSettingsActivitySubcomponentImpl
            implements PushSettingsActivityInjector {

        private PushSettingsActivitySubcomponentImpl(PushSettingsActivity instance) {}

        private PushSettingsActivity injectPushSettingsActivity(PushSettingsActivity instance) {

            // Only the repository, set through PushSettingsInjector.
            PushSettingsInjector.injectRepository(instance, (Repository) repositoryProvider.get());

            return instance;
        }

        @Override
        public void inject(PushSettingsActivity instance) {
            injectPushSettingsActivity(instance);
        }
    }

    private final class MainActivitySubcomponentFactory
            implements MainActivitySubcomponent.Builder {
        @Override
        public MainActivitySubcomponent create(MainActivity instance) {
            Preconditions.checkNotNull(instance);
            return new MainActivitySubcomponentImpl(instance);
        }
    }

    /**
     * Builder target for MainActivity.
     */
    private final class MainActivitySubcomponentImpl
            implements MainActivitySubcomponent {

        private MainActivitySubcomponentImpl(MainActivity instance) {}

        /**
         * MainActivity receives only the repository. This component gives it no dispatching
         * injector and no Meta.
         */
        private MainActivity injectMainActivity(MainActivity instance) {
            MainActivityMembersInjector.injectRepository(
                    instance, (Repository) repositoryProvider.get());
            return instance;
        }

        @Override
        public void inject(MainActivity instance) {
            injectMainActivity(instance);
        }
    }

}
