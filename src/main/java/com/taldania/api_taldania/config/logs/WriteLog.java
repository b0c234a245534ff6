/*
 * Appends timestamped lines to logs/manual.txt, creating the file when absent; a write failure is
 * printed to standard output instead of thrown.
 */
package com.taldania.api_taldania.config.logs;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;

public class WriteLog {

   private static final Path LOG_FILE;

  static {
    LOG_FILE = Paths.get("logs/manual.txt");
  }

  public static void writeFile(String message) {
    // Each entry is the local timestamp in brackets, a dash, the message and a newline.
    String logMessage = "[" + LocalDateTime.now() +  "] - " + message + "\n";

    try {
      Files.write(LOG_FILE, logMessage.getBytes(), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    } catch (IOException e) {
      System.out.println("Error => " + e.getMessage());
    }

  }

}
