/*
 * Local-process engine whose launch arguments name a model path and, when one is set, a config
 * file. Both values start at fixed defaults and can be changed through setters, and each later
 * call to loadCommandList reads the current values.
 */
package net.calvavio.gtp.engine;

public final class KataGoEngine extends GtpLocalProcessEngine {

    private String modelPath;
    private String config;

    {
        modelPath = "MODEL_DIR/model.txt.gz";
        config = "";
    }

    @Override
    public final String loadCommandList() {
        // An empty config drops the option entirely. For example, model "m.gz" with config "c.cfg"
        // gives "gtp -model m.gz -config c.cfg", while an empty config gives "gtp -model m.gz". A
        // null config throws NullPointerException here.
        if (!config.isEmpty()) {
            return "gtp -model " + modelPath + " -config " + config;
        }
        return "gtp -model " + modelPath;
    }

    @Override
    protected final String getDefaultName() {
        return "KataGo";
    }

    private String getModelPath() {
        return modelPath;
    }

    public final void setModelPath(String modelPath) {
        this.modelPath = modelPath;
    }

    private String getConfig() {
        return config;
    }

    public final void setConfig(String config) {
        this.config = config;
    }

    @Override
    public final String getProjectUrl() {
        return "https://github.com/lightvector/KataGo";
    }
}
