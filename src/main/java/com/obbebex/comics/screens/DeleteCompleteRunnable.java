package com.obbebex.comics.screens;

import com.obbebex.comics.R;

/**
 * Runs after a batch delete and passes delete_succeeded to the fragment's showMessage(...).
 */
final class DeleteCompleteRunnable implements Runnable {

    final DeleteComicsTask task;

    DeleteCompleteRunnable(DeleteComicsTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.fragment.showMessage(task.fragment.activity, R.string.delete_succeeded);
    }
}
