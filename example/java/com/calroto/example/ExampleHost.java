package com.calroto.example;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: runs the calls file named on the command line, one call a line, in a {@link Host}
 * under Robolectric. See README.md for the command and the file's format.
 */
public class ExampleHost {
    public static void main(String[] args) {
        System.setProperty("example.calls", args[0]);
        Result result = JUnitCore.runClasses(Session.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        // Robolectric leaves threads running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        @Test
        public void run() throws Exception {
            Host host = new Host();
            for (String line : Files.readAllLines(Paths.get(System.getProperty("example.calls")))) {
                try {
                    host.run(line);
                } catch (Exception e) {
                    host.print("error " + e);
                }
            }
        }
    }
}
