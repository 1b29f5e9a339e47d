package com.google.android.gms.tagmanager;

/**
 * Stand-in for Tag Manager's ContainerHolder, a service that is not rebuilt: it holds the
 * container it is given.
 */
public class ContainerHolder {
	private final Container container;

	public ContainerHolder(Container container) {
		this.container = container;
	}

	public Container getContainer() {
		return container;
	}
}
