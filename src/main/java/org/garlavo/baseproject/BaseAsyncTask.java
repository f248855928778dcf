/*
 * Runs doInBackground on a new thread, then onPostExecute on the activity's UI thread, logging
 * exceptions from either step instead of passing them on.
 */
package org.garlavo.baseproject;

import android.app.Activity;

public abstract class BaseAsyncTask
{
  private final Thread worker;

  public abstract void doInBackground() throws engine.FenParseException;

  public abstract void onPostExecute();

  /**
   * The thread starts inside this constructor, so doInBackground may run before a subclass
   * constructor finishes. The activity must be a BaseActivity. onPostExecute is posted even when
   * doInBackground threw.
   */
  public BaseAsyncTask(final Activity activity)
  {
    final BaseApplication app = ((BaseActivity)activity).getApp();
    worker = new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          doInBackground();
        }
        catch (Throwable t)
        {
          app.logMessage("BaseAsyncTask", "runOnBackground() - exception=" + t.getMessage());
          t.printStackTrace();
        }
        activity.runOnUiThread(new Runnable()
        {
          @Override
          public void run()
          {
            try
            {
              onPostExecute();
            }
            catch (Throwable t)
            {
              app.logMessage("BaseAsyncTask", "runOnUiThread() - exception=" + t.getMessage());
              t.printStackTrace();
            }
          }
        });
      }
    });
    worker.setPriority(Thread.NORM_PRIORITY);
    worker.start();
  }
}
