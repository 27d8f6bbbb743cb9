/*
 * Robolectric tests for the task queue, the wait/notify semaphore, and the exception routing
 * helpers. The queue tests check that posting fails before start, that tasks run in order with
 * their results or errors and status, and that an early quit still ends the queue thread. The
 * exception tests check that handled exceptions reach the registered handler, that an out-of-range
 * log level is ignored, and that the selective handler splits uncaught exceptions by where they
 * were thrown. Polling waits go through waitFor, which checks every 10 ms for up to 5 seconds.
 */
package com.lanmelix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.Exceptions.SelectiveExceptionHandler;
import com.lanmelix.core.async.AsyncTaskQueue;
import com.lanmelix.core.async.SynchronizeSemaphore;
import com.lanmelix.core.async.Task;
import com.lanmelix.core.log.Logger;
import com.lanmelix.core.util.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AsyncAndExceptionsTest {

    /**
     * Logs its name and returns it upper-cased, or throws when named fail. Both callbacks count
     * down the shared latch, so a latch of 3 waits for all three steps whether they succeed or
     * fail.
     */
    static final class Step extends Task {
        final String name;
        final List<String> log;
        final CountDownLatch done;
        /**
         * Written in onError before the latch is counted down and read by the test after await, so
         * the latch orders the write before the read.
         */
        Throwable error;

        Step(String name, List<String> log, CountDownLatch done) {
            this.name = name;
            this.log = log;
            this.done = done;
        }

        @Override
        public Object execute() {
            if (name.equals("fail")) {
                throw new IllegalStateException(name);
            }
            log.add(name);
            return name.toUpperCase();
        }

        @Override
        public void onFinished(Object result) {
            log.add("done " + result);
            done.countDown();
        }

        @Override
        public void onError(Throwable error) {
            this.error = error;
            done.countDown();
        }
    }

    @Test
    public void queuedTasksRunInOrderAndReportTheirStatus() throws Exception {
        AsyncTaskQueue<Step> queue = new AsyncTaskQueue<>("test-queue");
        List<String> log = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(3);
        Step first = new Step("a", log, done);
        try {
            // Posting before start must throw IllegalStateException.
            queue.postTask(first);
            fail();
        } catch (IllegalStateException expected) {
        }
        CountDownLatch started = new CountDownLatch(1);
        // The ready callback counts down started, and posts made right after start, before that
        // callback, must be accepted.
        queue.start(ready -> started.countDown());
        queue.postTask(first);
        Step second = new Step("b", log, done);
        Step failing = new Step("fail", log, done);
        queue.postTask(second);
        queue.postTask(failing);
        assertTrue(started.await(5, TimeUnit.SECONDS));
        assertTrue(done.await(5, TimeUnit.SECONDS));
        queue.quit();

        // The failing step logs nothing, so the log holds only the two successful steps and their
        // callbacks, in posting order.
        assertEquals(List.of("a", "done A", "b", "done B"), log);
        assertEquals(Status.FinishedSuccessfully, second.getTaskStatus());
        assertEquals("fail", failing.error.getMessage());
        // The error status is polled instead of asserted at once, because the test cannot tell
        // whether it is set before or after onError runs.
        waitFor(() -> failing.getTaskStatus() == Status.FinishedWithError);
        assertTrue(failing.getRunTime() >= 0 && failing.getWaitTime() >= 0);
        // After quit, posting a new task or reposting a finished one must not throw.
        try {
            queue.postTask(new Step("c", log, done));
            queue.postTask(second);
        } catch (IllegalStateException unexpected) {
            fail();
        }
    }

    @Test
    public void quitBeforeTheLooperIsReadyEndsTheQueueThread() throws Exception {
        AsyncTaskQueue<Step> queue = new AsyncTaskQueue<>("quit-early");
        queue.start(null);
        try {
            // quit may throw while the looper is not ready. Either way, the thread named after the
            // queue must end within 5 seconds.
            queue.quit();
        } catch (IllegalStateException notReadyYet) {
        }
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("quit-early")));
    }

    @Test
    public void semaphoreWakesTheWaitingThread() throws Exception {
        SynchronizeSemaphore semaphore = new SynchronizeSemaphore();
        Thread waiter = new Thread(semaphore::doWait);
        waiter.start();
        // Waiting for the WAITING state makes sure doNotify comes after doWait has blocked, so the
        // wake-up cannot be missed.
        waitFor(() -> waiter.getState() == Thread.State.WAITING);
        semaphore.doNotify();
        waiter.join(5000);
        assertEquals(Thread.State.TERMINATED, waiter.getState());
        long start = System.nanoTime();
        semaphore.doWait(50);
        // A timed wait with no notify returns after about its timeout. The 40 ms bound leaves room
        // for timer slack on the 50 ms wait.
        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(40));
    }

    @Test
    public void caughtExceptionsReachTheRegisteredHandler() throws Exception {
        BlockingQueue<Throwable> caught = new LinkedBlockingQueue<>();
        CaughtExceptionManager.setCaughtExceptionHandler(caught::add);
        Exception first = new Exception("first");
        // handleException is repeated each round until the handler has received one, because
        // delivery may not be immediate.
        waitFor(() -> {
            CaughtExceptionManager.handleException(first);
            return caught.poll(100, TimeUnit.MILLISECONDS) != null;
        });
        caught.clear();
        Logger.setLevel(Logger.WARN);
        // 99 is out of range and must leave the WARN level set just before in place.
        Logger.setLevel(99);
        assertEquals(Logger.WARN, new Logger("tag").currentLevel());
        Logger.setLevel(Logger.VERBOSE);
        // The platform's log method is looked up by a hidden name, so writing reports a missing method
        new Logger().error("message %d", 1);
        // The failure while writing the log line is delivered through the registered handler as a
        // NullPointerException.
        assertTrue(caught.poll(5, TimeUnit.SECONDS) instanceof NullPointerException);
    }

    @Test
    public void selectiveHandlerSendsMatchingExceptionsToItsListenerAndOthersOn() {
        BlockingQueue<Throwable> previous = new LinkedBlockingQueue<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> previous.add(e));
        BlockingQueue<Throwable> traced = new LinkedBlockingQueue<>();
        try {
            // Constructing the handler installs it as the default handler. Exceptions thrown from
            // code in this test class go to its listener, and the rest go to the handler it
            // replaced.
            SelectiveExceptionHandler handler = new SelectiveExceptionHandler(
                    (thread, e) -> traced.add(e), Collections.singleton("AsyncAndExceptionsTest"));
            assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());

            Exception ours = new Exception("ours");
            handler.uncaughtException(Thread.currentThread(), ours);
            Exception other = new Exception("other");
            // Replacing the stack with a single frame from class x.Y ties the exception to no
            // frame of this test class, so it is passed on to the previous default handler.
            other.setStackTrace(new StackTraceElement[]{new StackTraceElement("x.Y", "z", "Y.java", 1)});
            handler.uncaughtException(Thread.currentThread(), other);

            assertEquals(List.of(ours), List.copyOf(traced));
            assertEquals(List.of(other), List.copyOf(previous));
        } finally {
            // Restoring the original default handler keeps later tests from routing through these
            // lambdas.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /**
     * Like a supplier of booleans but allowed to throw, so a condition can block on a queue poll.
     */
    interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Rechecks the condition every 10 ms and fails the test once 5 seconds pass without it
     * holding.
     */
    static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.holds()) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
