/*
 * Copies a downloaded file's name and content field out of a response model into a small holder.
 */
package eu.jalvirix.hiengage.beretta.model.data;

import eu.jalvirix.hiengage.beretta.model.remote.response.DownloadFileResponseModel;

import java.io.UnsupportedEncodingException;

public class DownloadFileModel {

    public String fileName;
    public String fileFormat;

    private DownloadFileModel(){}

    /**
     * fileFormat is filled from the response's file field, not from a format field. The response
     * must have a non-null getResponse(), or this throws NullPointerException.
     */
    public static DownloadFileModel newInstance(DownloadFileResponseModel downloadFileResponseModel) throws UnsupportedEncodingException {
        DownloadFileModel model=new DownloadFileModel();
        model.fileName=downloadFileResponseModel.getResponse().filename;
        model.fileFormat= downloadFileResponseModel.getResponse().file;
        return model;
    }
}
