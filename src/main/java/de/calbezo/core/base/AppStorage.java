package de.calbezo.core.base;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * Files of the app in its private files directory: Java-serialised objects and downloaded assets.
 * Names are relative to that directory.
 */
public final class AppStorage {

  private AppStorage() {
  }

  public static File getDirectory() {
    return AppContext.getContext().getFilesDir();
  }

  /**
   * Writes the object with Java serialisation, replacing the file. A failure is logged and the
   * previous file, if any, is left as it was.
   */
  public static void save(String name, Object object) {
    File file = new File(getDirectory(), name);
    File temp = new File(getDirectory(), name + ".tmp");
    try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(temp)))) {
      out.writeObject(object);
    } catch (IOException e) {
      AppLog.errorWithMessage("Failed to save " + name, e);
      temp.delete();
      return;
    }
    if (!temp.renameTo(file)) {
      AppLog.logError("Failed to replace " + name);
      temp.delete();
    }
  }

  /**
   * Reads an object written by save, or null when there is no such file.
   *
   * @throws java.io.InvalidClassException when the file holds another version of a class
   */
  public static Object load(String name) throws IOException, ClassNotFoundException {
    File file = new File(getDirectory(), name);
    if (!file.exists()) {
      return null;
    }
    try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)))) {
      return in.readObject();
    }
  }

  public static boolean delete(String name) {
    return delete(new File(getDirectory(), name));
  }

  public static boolean delete(File file) {
    return file != null && file.exists() && file.delete();
  }

  /**
   * Stores a downloaded asset under its path (e.g. "assets/logo.png"), creating the folders.
   */
  public static void storeAsset(InputStream data, String path) throws IOException {
    File file = new File(getDirectory(), path);
    File parent = file.getParentFile();
    if (parent != null && !parent.mkdirs() && !parent.isDirectory()) {
      throw new IOException("Cannot create " + parent);
    }
    try (InputStream in = data; OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
      byte[] buffer = new byte[8192];
      int read;
      while ((read = in.read(buffer)) != -1) {
        out.write(buffer, 0, read);
      }
    }
  }
}
