/*
 * A Dialog subclass that keeps the Context it was created with; the second constructor also passes
 * a theme resource to Dialog.
 */
package com.talvavia.tvapp;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public class DeleteDialog extends Dialog{
	Context context;
	public DeleteDialog(Context context) {
		super(context);
		this.context = context;
	}
	public DeleteDialog(Context context,int theme){
		super(context,theme);
		this.context = context;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
