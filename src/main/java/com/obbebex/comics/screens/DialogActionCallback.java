package com.obbebex.comics.screens;

final class DialogActionCallback implements com.afollestad.materialdialogs.p {
	final CopyrightDialogFragment owner;

	DialogActionCallback(CopyrightDialogFragment dialogFragment) {
		this.owner = dialogFragment;
	}

	@Override
	public final void a() {
		CopyrightDialogFragment.sendFeedback(owner);
	}
}
