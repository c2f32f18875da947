package id.co.drarano.rsisitihajar.Models;

/**
 * Picture address with its caption, shown in the service and facility lists.
 */
public class Sample {
    private String urlPicture;
    private String text;

    public Sample(String urlPicture, String text) {
        this.urlPicture = urlPicture;
        this.text = text;
    }

    public String getUrlPicture() {
        return urlPicture;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
