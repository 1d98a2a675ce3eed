/*
 * Wraps one profile image URL in a Serializable object whose equals and hashCode compare only that
 * URL, so two instances with the same URL (or both null) are equal and hash alike.
 */
package eu.jalvirix.hiengage.beretta.model.data;

import java.io.Serializable;
import java.util.Objects;

public class ProfileImage implements Serializable
{
    String secure_url;

    public ProfileImage (String url)
    {
        secure_url = url;
    }

    public String getUrl()
    {
        return secure_url;
    }

    public void setUrl(String url)
    {
        secure_url = url;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ProfileImage that = (ProfileImage) o;
        return Objects.equals(secure_url, that.secure_url);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(secure_url);
    }
}
