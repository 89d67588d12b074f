// Stand-in for the cn.blankapp library (no registry serves it): the background load cycle of the
// list bases, also used by the app's LoaderActivity.
package cn.blankapp.app.simple;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public abstract class BackgroundLoader<Result> {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ExecutorService LOADERS = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "loader");
            thread.setDaemon(true);
            return thread;
        }
    });

    private int mGeneration;

    protected abstract Result load() throws Exception;

    protected abstract void loadComplete(Result result);

    protected abstract void loadFailure(Exception e);

    protected abstract boolean isAlive();

    /**
     * Runs load() off the main thread and hands its result, or its exception, to the main thread.
     * A load that a newer restart has replaced, or that ends after its host, is never delivered.
     */
    public void restart() {
        final int generation = ++mGeneration;
        LOADERS.execute(new Runnable() {
            @Override
            public void run() {
                Result result = null;
                Exception error = null;
                try {
                    result = load();
                } catch (Exception e) {
                    error = e;
                }
                final Result loaded = result;
                final Exception failed = error;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != mGeneration || !isAlive()) {
                            return;
                        }
                        if (failed != null) {
                            loadFailure(failed);
                        } else {
                            loadComplete(loaded);
                        }
                    }
                });
            }
        });
    }
}
