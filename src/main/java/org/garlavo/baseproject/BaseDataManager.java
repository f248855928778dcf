/*
 * Keeps one serializable data object in private shared preferences under the key "data", with an
 * in-memory copy. The object is written with Java serialization and its bytes are mapped to a
 * string through ISO-8859-1. That charset gives each byte value one character, so reading back
 * restores the same bytes. loadData reads only while nothing is cached, and saveData writes and
 * then updates the cache. getString and putString also serve other keys. All methods synchronize
 * on the manager.
 */
package org.garlavo.baseproject;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

public class BaseDataManager
{
  public static class StoredData implements Serializable
  {
  }

  protected BaseApplication application;
  protected SharedPreferences preferences;
  /**
   * Null until a load or save succeeds; after that, loadData returns it without reading
   * preferences again.
   */
  protected StoredData cachedData;

  public boolean debugLogging = false;

  public BaseDataManager(BaseApplication application)
  {
    this.application = application;
    preferences = application.getSharedPreferences("application.data", Context.MODE_PRIVATE);
  }

  private synchronized StoredData deserialize(String serializableStoredData)
  {
    try (ByteArrayInputStream bais = new ByteArrayInputStream(serializableStoredData.getBytes(StandardCharsets.ISO_8859_1));
        ObjectInputStream ois = new ObjectInputStream(bais))
    {
      return (StoredData)ois.readObject();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      application.logMessage("BaseDataManager", e.getMessage());
      throw new RuntimeException("deserialize", e);
    }
  }

  private synchronized StoredData readData(String name)
  {
    // A missing key reaches deserialize as null and fails there. loadData turns that failure into
    // a null result.
    return deserialize(getString(name));
  }

  private synchronized StoredData storeData(String name, StoredData data)
  {
    putString(name, serialize(data));
    return data;
  }

  private synchronized String serialize(StoredData data)
  {
    try (ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos))
    {
      oos.writeObject(data);
      return new String(baos.toByteArray(), StandardCharsets.ISO_8859_1);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      application.logMessage("BaseDataManager", e.getMessage());
      throw new RuntimeException("serialize", e);
    }
  }

  public synchronized StoredData getCachedData()
  {
    return cachedData;
  }

  public synchronized String getString(String name)
  {
    return preferences.getString(name, null);
  }

  /**
   * True when the key is absent or its content fails to load.
   */
  public synchronized boolean isEmpty()
  {
    return getString("data") == null || loadData() == null;
  }

  public synchronized StoredData loadData()
  {
    try
    {
      if (cachedData == null)
      {
        // On failure the cache stays null, so the next call tries to read again.
        cachedData = readData("data");
      }
    }
    catch (Exception e)
    {
      application.logMessage("BaseDataManager", "loadData(): " + e);
      cachedData = null;
    }
    if (debugLogging)
    {
      application.logMessage("BaseDataManager", "loadData(): " + cachedData);
    }
    return cachedData;
  }

  public synchronized void putString(String name, String value)
  {
    // commit writes synchronously, so the value is stored by the time this returns.
    preferences.edit().putString(name, value).commit();
  }

  public synchronized StoredData saveData(StoredData data)
  {
    try
    {
      // Written before the cache is set, so a value that fails to serialize does not replace the
      // cached one.
      storeData("data", data);
      this.cachedData = data;
      if (debugLogging)
      {
        application.logMessage("BaseDataManager", "saveData(): " + cachedData);
      }
      return cachedData;
    }
    catch (Exception e)
    {
      throw new RuntimeException("saveData", e);
    }
  }
}
