package helper;

/** Work off the UI thread: doInBackground on a worker, onPreExecute and onPostExecute on the UI thread. */
public abstract class BackgroundTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
