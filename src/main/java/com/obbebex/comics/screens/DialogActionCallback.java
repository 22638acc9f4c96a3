package com.obbebex.comics.screens;

final class DialogActionCallback implements com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback {
	final CopyrightDialogFragment owner;

	DialogActionCallback(CopyrightDialogFragment dialogFragment) {
		this.owner = dialogFragment;
	}

	@Override
	public final void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
		owner.sendCopyrightReport();
	}
}
