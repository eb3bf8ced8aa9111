package core;

import java.util.concurrent.Executors;

/** One SDK call to its server: execute() runs it here, enqueue() on a background thread. */
public abstract class Request<T> {
    public abstract T execute();

    public void enqueue() {
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                execute();
            }
        });
    }
}
