/*
 * Holds process-wide executors: a bounded pool for I/O work, a single-thread executor that runs
 * tasks one at a time in submission order, and a daemon scheduler used only to fail futures after
 * a deadline. withTimeout races a caller's future against a timer future created by
 * scheduleTimeout. The nested TipsThreadFactory and its builder produce the ThreadFactory that
 * names the scheduler's thread and makes it a daemon.
 */
package com.huawei.tips.base;

import com.huawei.tips.base.util.TextUtils2;

import java.time.Duration;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

/**
 * BaseThreadPool
 */
public class ThreadPool {
    /**
     * Runs 4 core threads; threads beyond those, up to 30, start only once 30 tasks are already
     * queued. When the queue and all 30 threads are full, DiscardOldestPolicy silently drops the
     * longest-waiting queued task to admit the new one.
     */
    private static ThreadPoolExecutor ioExecutor =
            new ThreadPoolExecutor(4, 30, 30L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<>(30), new ThreadPoolExecutor.DiscardOldestPolicy());

    /**
     * With a single thread, tasks run strictly in submission order. DecisionReporter submits its
     * reports here, so they are sent in sequence and a blocking bind holds up only this thread.
     * Once 30 tasks are waiting, each new one evicts the oldest waiting task.
     */
    private static ThreadPoolExecutor serialExecutor =
            new ThreadPoolExecutor(1, 1, 30L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<>(30), new ThreadPoolExecutor.DiscardOldestPolicy());

    private static ScheduledExecutorService scheduler;

    static {
        // The scheduler's one thread is a daemon, so a pending timeout never keeps the process
        // alive, and its name comes from the counter-based format.
        TipsThreadFactory.TipsThreadFactoryBuilder builder = TipsThreadFactory.builder();
        builder.setDaemon(Boolean.TRUE);
        builder.setNameFormat("failAfter-%d");
        scheduler = Executors.newScheduledThreadPool(1,
                builder.build().createFactory());
    }

    private static <T> CompletableFuture<T> scheduleTimeout(Duration timeout) {
        CompletableFuture<T> result = new CompletableFuture<>();
        // The timer future never completes normally and can only fail, so it wins the race in
        // withTimeout only when the deadline passes first. The task stays scheduled even if the
        // raced future finishes earlier.
        scheduler.schedule(() -> {
            TimeoutException ex = new TimeoutException("Timeout after " + timeout);
            return result.completeExceptionally(ex);
        }, timeout.toMillis(), TimeUnit.MILLISECONDS);
        return result;
    }

    public static ThreadPoolExecutor getIoExecutor() {
        return ioExecutor;
    }

    public static ThreadPoolExecutor getSerialExecutor() {
        return serialExecutor;
    }

    /**
     * Completes this CompletableFuture after the given timeout with a TimeoutException,
     * unless it has already completed.
     *
     * @param future future
     * @param timeout timeout
     * @return future
     */
    public static <T> CompletableFuture<T> withTimeout(CompletableFuture<T> future,
            Duration timeout) {
        // applyToEither takes whichever future completes first. Example with a 2-second timeout:
        // if the future yields a value after 1 second, the result carries that value; if the
        // future is still pending at 2 seconds, the result fails with the TimeoutException as its
        // cause. The passed future itself is neither completed nor cancelled.
        return future.applyToEither(scheduleTimeout(timeout),
                Function.identity());
    }

    /**
     *
     * ThreadFactory which can set Daemon true, NameFormat and Priority
     */
    public static class TipsThreadFactory {
        /**
         * Each setting is nullable; a null setting leaves the backing factory's choice in place.
         */
        private Boolean daemon;

        private String nameFormat;

        private Integer priority;

        private Thread.UncaughtExceptionHandler uncaughtHandler;

        private ThreadFactory backingFactory;

        TipsThreadFactory(String nameFormat, Boolean daemon, Integer priority,
                Thread.UncaughtExceptionHandler uncaughtHandler, ThreadFactory backingFactory) {
            this.nameFormat = nameFormat;
            this.daemon = daemon;
            this.priority = priority;
            this.uncaughtHandler = uncaughtHandler;
            this.backingFactory = backingFactory;
        }

        /**
         * build ThreadFactory
         *
         * @return ThreadFactory
         */
        private static ThreadFactory buildThreadFactory(TipsThreadFactory tipsThreadFactory) {
            // Without a backing factory, threads come from Executors.defaultThreadFactory.
            final ThreadFactory factory = tipsThreadFactory.backingFactory == null
                    ? Executors.defaultThreadFactory()
                    : tipsThreadFactory.backingFactory;
            // The counter exists only when a name format is set, and every thread this factory
            // creates shares it, so the format receives 0, then 1, then 2, in creation order.
            final AtomicLong count =
                    Optional.ofNullable(tipsThreadFactory.nameFormat).map(f -> new AtomicLong(0L)).orElse(null);
            return r -> {
                Thread thread = factory.newThread(r);
                // Set Thread's Name
                Optional.ofNullable(tipsThreadFactory.nameFormat).ifPresent(format -> {
                    String name = TextUtils2.format(format, count.getAndIncrement());
                    thread.setName(name);
                });
                // Set Thread is Daemon or Not
                Optional.ofNullable(tipsThreadFactory.daemon).ifPresent(flag -> {
                    thread.setDaemon(flag);
                });
                // Set Thread's Priority
                Optional.ofNullable(tipsThreadFactory.priority).ifPresent(priority -> {
                    thread.setPriority(priority);
                });
                // Set Thread's Uncaught Exception Handler
                Optional.ofNullable(tipsThreadFactory.uncaughtHandler).ifPresent(handler -> {
                    thread.setUncaughtExceptionHandler(handler);
                });
                return thread;
            };
        }

        public static TipsThreadFactoryBuilder builder() {
            return new TipsThreadFactoryBuilder();
        }

        ThreadFactory createFactory() {
            return buildThreadFactory(this);
        }

        /**
         * TipsThreadFactoryBuilder
         *
         */
        public static class TipsThreadFactoryBuilder {
            /**
             * The builder has setters only for daemon and name format, so factories built through
             * it leave priority, uncaught handler and backing factory null.
             */
            private Boolean daemon;

            private String nameFormat;

            private Integer priority;

            private Thread.UncaughtExceptionHandler uncaughtHandler;

            private ThreadFactory backingFactory;

            TipsThreadFactoryBuilder() {
            }

            public TipsThreadFactory build() {
                return new TipsThreadFactory(this.nameFormat, this.daemon, this.priority,
                        this.uncaughtHandler, this.backingFactory);
            }

            public TipsThreadFactoryBuilder setDaemon(Boolean daemon) {
                this.daemon = daemon;
                return this;
            }

            public TipsThreadFactoryBuilder setNameFormat(String nameFormat) {
                this.nameFormat = nameFormat;
                return this;
            }

            /**
             * toString
             *
             * @return String
             */
            @Override
            public String toString() {
                return "ThreadPool.TipsThreadFactory.TipsThreadFactoryBuilder(nameFormat="
                        + this.nameFormat + ", isDaemon=" + this.daemon + ", priority=" + this.priority
                        + ", uncaughtHandler=" + this.uncaughtHandler + ", backingThreadFactory="
                        + this.backingFactory + ")";
            }
        }
    }
}
