package net.calvavio.fujigoban2;

import javafx.concurrent.Task;

/**
 * Task that shows the document of its service's URI through the host services.
 * This task will not return any value.
 *
 */
final class ShowDocumentTask extends Task<Void> {
	
    private UrlOpenService urlOpenService;
    
    ShowDocumentTask(UrlOpenService urlOpenService) {
		this.urlOpenService = urlOpenService;
	}

	/**
	 * Runs on the service's background thread. Does nothing if the host services were never set.
	 */
	private Void showDocument() {
        if (UrlOpenService.hostServices != null) {
        	UrlOpenService.hostServices.showDocument(urlOpenService.uri);
        }
        return null;
    }
   
    @Override protected final Void call() {
        return showDocument();
    }
}
