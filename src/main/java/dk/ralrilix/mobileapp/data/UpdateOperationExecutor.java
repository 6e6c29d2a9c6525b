package dk.ralrilix.mobileapp.data;

import android.os.AsyncTask;

/**
 * Runs the sync of each operation in turn off the main thread; the listener hears of the start
 * and the end on the main thread.
 */
public class UpdateOperationExecutor {

    public interface UpdateListener {
        void onUpdateStarted();

        void onUpdateFinished();
    }

    private final UpdateListener mListener;

    public UpdateOperationExecutor(UpdateListener listener) {
        mListener = listener;
    }

    public void execute(UpdateOperationInterface[] operations) {
        new AsyncTask<UpdateOperationInterface, Void, Void>() {
            @Override
            protected void onPreExecute() {
                mListener.onUpdateStarted();
            }

            @Override
            protected Void doInBackground(UpdateOperationInterface... params) {
                for (UpdateOperationInterface operation : params) {
                    operation.sync();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                mListener.onUpdateFinished();
            }
        }.execute(operations);
    }
}
