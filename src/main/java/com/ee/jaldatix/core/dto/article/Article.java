package com.ee.jaldatix.core.dto.article;

import com.ee.jaldatix.core.task.CommonAsyncTask;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Static loaders of the article API (FeedFilter.ashx lists, Call=get remaining reads, Call=read).
 * Each runs on a CommonAsyncTask and always calls its listener, with null when the request fails
 * or the answer cannot be parsed.
 */
public class Article {

    public interface OnArticleLoadedListener {
        void onArticleLoaded(int type, List<ArticleDTO> articles);
    }

    public interface OnArticleRemainingTimeListener {
        void onArticleRemainingTimeListener(ArticleRemainingTimeDto remainingTime);
    }

    public interface OnArticleReadListener {
        void onArticleRead(ArticleReadDto result);
    }

    /**
     * The type is handed back unchanged, so the listener can tell a category load (1) from a
     * search (2).
     */
    public static void startLoadingArticles(final int type, String url, final OnArticleLoadedListener listener) {
        CommonAsyncTask asynsTask = new CommonAsyncTask(url, new CommonAsyncTask.OnAsyncTaskComplete() {
            @Override
            public void onTaskComplete(String result) {
                List<ArticleDTO> articles = null;
                try {
                    articles = new Gson().fromJson(result, new TypeToken<List<ArticleDTO>>() {}.getType());
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                listener.onArticleLoaded(type, articles);
            }
        });
        asynsTask.execute();
    }

    public static void getArticleRemainingTime(String url, final OnArticleRemainingTimeListener listener) {
        CommonAsyncTask asynsTask = new CommonAsyncTask(url, new CommonAsyncTask.OnAsyncTaskComplete() {
            @Override
            public void onTaskComplete(String result) {
                listener.onArticleRemainingTimeListener(parse(result, ArticleRemainingTimeDto.class));
            }
        });
        asynsTask.execute();
    }

    /**
     * A refused read (empty answer or anything that is not a JSON object) gives null.
     */
    public static void markArticleAsRead(String url, final OnArticleReadListener listener) {
        CommonAsyncTask asynsTask = new CommonAsyncTask(url, new CommonAsyncTask.OnAsyncTaskComplete() {
            @Override
            public void onTaskComplete(String result) {
                listener.onArticleRead(parse(result, ArticleReadDto.class));
            }
        });
        asynsTask.execute();
    }

    private static <T> T parse(String result, Class<T> type) {
        try {
            return new Gson().fromJson(result, type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }
}
