package com.sina.image.loader.progress;

/**
 * Receives progress updates while an image is loading.
 * 
 * @param <Model>
 *            The model representing the image
 */
public interface ProgressListener<Model> {

	/**
	 * Called when progress changes on an image.
	 * 
	 * @param model
	 *            The model containing the image
	 * @param progress
	 *            The current progress
	 * @param position
	 *            The position of the image
	 */
	public void onProgress(Model model, double progress, int position);
}
