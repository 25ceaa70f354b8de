/*
 * Each request is run as a one-shot background fetch whose text answer is handed to the matching
 * listener. Every public method goes through load, which builds and starts a new CommonAsyncTask.
 * Most methods also go through parse, which turns malformed JSON into null; parseList supplies the
 * generic type for the subscription and product lists. subscribeMemberCode is the only method that
 * skips parsing. No state is kept between calls, so the listener is the only place a result
 * arrives.
 */
package com.ee.jaldatix.core.dto.payment;

import com.ee.jaldatix.core.task.CommonAsyncTask;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Static calls of the store server's account and subscription API (the URLs come from
 * CoreApiConstants). Each runs on a CommonAsyncTask and always calls its listener, with null when
 * the request fails or the answer cannot be parsed. The login session lives in the process-wide
 * cookie handler, which HttpURLConnection uses for every call.
 */
public class Subscription {

    /**
     * Used by both login and isLoggedin; the LoginDto is null when the answer is not valid JSON.
     */
    public interface OnLoggedInListener {
        void onLoggedIn(LoginDto result);
    }

    public interface OnUserDetailListener {
        void onUserLoaded(UserDetailDto userDetail);
    }

    public interface OnChangePasswordListener {
        void onChangePasswordLoaded(LoginDto result);
    }

    public interface OnForgetPasswordListener {
        void onForgetPasswordLoaded(LoginDto result);
    }

    /**
     * Receives the raw answer text, not a parsed object.
     */
    public interface OnMemberCodeSubscribeListener {
        void onMemberCodeSubscribed(String result);
    }

    public interface OnDeviceSubscriptionLoadListener {
        void onDeviceSubscriptionLoaded(DeviceSubscriptionDto result);
    }

    public interface OnMagazineSubscribeListener {
        void onMagazineSubscribed(LoginDto result);
    }

    /**
     * Receives the same SubscriptionDto list shape as OnProductsLoadedListener; only the URL
     * differs.
     */
    public interface OnSubscriptionLoadedListener {
        void onSubscriptionLoaded(List<SubscriptionDto> subscriptions);
    }

    public interface OnProductsLoadedListener {
        void onProductsLoaded(List<SubscriptionDto> products);
    }

    public static void login(String url, final OnLoggedInListener listener) {
        load(url, new CommonAsyncTask.OnAsyncTaskComplete() {
            @Override
            public void onTaskComplete(String result) {
                listener.onLoggedIn(parse(result, LoginDto.class));
            }
        });
    }

    /**
     * Parsing is identical to login; only the URL the caller builds differs.
     */
    public static void isLoggedin(String url, final OnLoggedInListener listener) {
        login(url, listener);
    }

    public static void startLoadingUserDetail(String url, final OnUserDetailListener listener) {
        load(url, new CommonAsyncTask.OnAsyncTaskComplete() {
            @Override
            public void onTaskComplete(String result) {
                listener.onUserLoaded(parse(result, UserDetailDto.class));
            }
        });
    }

    public static void startLoadingChangePassword(String url, final OnChangePasswordListener listener) {
        load(url, new CommonAsyncTask.OnAsyncTaskComplete() {
            @Override
            public void onTaskComplete(String result) {
                listener.onChangePasswordLoaded(parse(result, LoginDto.class));
            }
        });
    }

    public static void startLoadingForgetPassword(String url, final OnForgetPasswordListener listener) {
        load(url, new CommonAsyncTask.OnAsyncTaskComplete() {
            @Override
            public void onTaskComplete(String result) {
                listener.onForgetPasswordLoaded(parse(result, LoginDto.class));
            }
        });
    }

    /**
     * The answer is plain text and is handed on as is ("1" means the code was accepted).
     */
    public static void subscribeMemberCode(String url, final OnMemberCodeSubscribeListener listener) {
        load(url, new CommonAsyncTask.OnAsyncTaskComplete() {
            @Override
            public void onTaskComplete(String result) {
                listener.onMemberCodeSubscribed(result);
            }
        });
    }

    public static void getDeviceSubscriptions(String url, final OnDeviceSubscriptionLoadListener listener) {
        load(url, new CommonAsyncTask.OnAsyncTaskComplete() {
            @Override
            public void onTaskComplete(String result) {
                listener.onDeviceSubscriptionLoaded(parse(result, DeviceSubscriptionDto.class));
            }
        });
    }

    public static void subscribeMagazine(String url, final OnMagazineSubscribeListener listener) {
        load(url, new CommonAsyncTask.OnAsyncTaskComplete() {
            @Override
            public void onTaskComplete(String result) {
                listener.onMagazineSubscribed(parse(result, LoginDto.class));
            }
        });
    }

    /**
     * Both list loaders share parseList; an answer that is not a JSON array of objects gives null.
     */
    public static void startLoadingSubscriptions(String url, final OnSubscriptionLoadedListener listener) {
        load(url, new CommonAsyncTask.OnAsyncTaskComplete() {
            @Override
            public void onTaskComplete(String result) {
                listener.onSubscriptionLoaded(parseList(result));
            }
        });
    }

    public static void startLoadingProdcts(String url, final OnProductsLoadedListener listener) {
        load(url, new CommonAsyncTask.OnAsyncTaskComplete() {
            @Override
            public void onTaskComplete(String result) {
                listener.onProductsLoaded(parseList(result));
            }
        });
    }

    /**
     * A new task is built on every call, because an AsyncTask instance can be executed only once.
     */
    private static void load(String url, CommonAsyncTask.OnAsyncTaskComplete onComplete) {
        CommonAsyncTask asynsTask = new CommonAsyncTask(url, onComplete);
        asynsTask.execute();
    }

    /**
     * Taking a Type lets the same method serve both plain classes and TypeToken generics. Gson
     * returns null for a null or empty answer, and a JsonSyntaxException also ends in null.
     */
    private static <T> T parse(String result, Type type) {
        try {
            return new Gson().fromJson(result, type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static List<SubscriptionDto> parseList(String result) {
        // The anonymous TypeToken subclass keeps the List<SubscriptionDto> element type, which
        // erasure would otherwise lose.
        return parse(result, new TypeToken<List<SubscriptionDto>>() {}.getType());
    }
}
