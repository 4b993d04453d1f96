/*
 * Final holder giving access to one Viewer instance.
 */
package app.audio;

import com.brinetec.aspectpro.Viewer;

public final class ViewerHolder {
	public final Viewer viewer;

	public ViewerHolder(Viewer viewer) {
		this.viewer = viewer;
	}
}
