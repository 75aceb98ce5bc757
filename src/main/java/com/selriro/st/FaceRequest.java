package com.selriro.st;

/** An addFace call kept until the folder picker answers: the face binary, its image and the watch model. */
public class FaceRequest {
    private final String binPath;
    private final String imagePath;
    private final String model;

    public FaceRequest(String binPath, String imagePath, String model) {
        this.binPath = binPath;
        this.imagePath = imagePath;
        this.model = model;
    }

    public String getBinPath() {
        return binPath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getModel() {
        return model;
    }
}
