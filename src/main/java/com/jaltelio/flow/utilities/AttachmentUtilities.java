package com.jaltelio.flow.utilities;

import com.jaltelio.form.model.BinaryAttachment;
import com.jaltelio.form.model.BinaryAttachmentThumbnail;
import com.jaltelio.iotools.FileManager;
import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.Hinweis;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.icepdf.core.exceptions.PDFException;
import org.icepdf.core.exceptions.PDFSecurityException;
import org.icepdf.core.pobjects.Document;
import org.icepdf.core.pobjects.PDimension;

/**
 * eForm utility class
 *
 */
public class AttachmentUtilities extends JPanel implements ImageObserver
{
    /**
     * Created on first use of getInstance without locking. The two quality values are read from
     * the properties only at that moment.
     */
    private static AttachmentUtilities          instance            = null;
    private static int                          qualityThumbnail    = 0;
    private static int                          qualityPreview      = 0;
    public static int PDF_LOW_QUALITY         = 0;
    public static int PDF_MID_QUALITY         = 1;
    public static int PDF_ADVANCED_QUALITY    = 2;
    public static int PDF_HIGH_QUALITY        = 3;



    /**
     * Load and create all AttachmentUtilities
     *
     * @return The instance reference
     */

    public static AttachmentUtilities getInstance()
    {
        if(instance == null)
        {
            instance = new AttachmentUtilities();
            String sQualityThumbnail = EXSOSystemFunctions.getProperty("PDF_QUALITY_THUMBNAIL", "0");
            // A non-numeric property value throws NumberFormatException and leaves the instance
            // set but the qualities unread.
            qualityThumbnail = Integer.parseInt(sQualityThumbnail);
            String sQualityPreview = EXSOSystemFunctions.getProperty("PDF_QUALITY_PREVIEW", "0");
            qualityPreview = Integer.parseInt(sQualityPreview);
        }
        return instance;
    }


    /**
     * Create an image representation of a pdf file given as byte array. All pages do create an entry in the resturning
     * list.
     *
     * @param   value   The byte-array with the pdf-pages
     * @param   nWidth The expected width (one line = one attachment)
     * @param nColumnCount number of columns (one line = one attachment) - will be ignored
     * @return  An array of images if something could be created
     * @throws IOException if the pdf file can not be read
     * @see #renderPDFRaw(byte[], int) 
     */
    public BufferedImage[] renderPDF(byte[] value, int nWidth, int nColumnCount)
            throws IOException
    {
        BufferedImage[] images = null;
        Document pdfDocument = new Document();
        File tempFile = null;
        boolean saveMem = false;
        // A 32-bit JVM takes the memory-saving path. If the property is missing, 64 is assumed.
        String sBit = System.getProperty("sun.arch.data.model","64");
        if (sBit.equals("32"))
            saveMem = true;


        // Writes the bytes to a uniquely named temp file and reads them back through a mapped
        // channel, so the caller's array can be dropped first.
        if(saveMem)
        {
            String tempFileName = new String();

            UUID tempUID = UUID.randomUUID();

            // create the temporary file and read the attatchmentcontent into this file
            String sSep = System.getProperty("file.separator"); // Which one do I have
            tempFileName = System.getProperty("java.io.tmpdir"); //Where to put the file

            if(!tempFileName.endsWith(sSep))
                tempFileName += sSep;

            tempFileName += tempUID.toString()+".tmp"; //produce random name

            tempFile = new File(tempFileName);
            new FileManager().byteToFile(tempFile, value, false);

            // remove now the old byte array, so that in the following statements needs no more memory
            value = null;

            RandomAccessFile raf = new RandomAccessFile(tempFile, "r");
            byte[] byteArray;
            try
            {
                FileChannel channel = raf.getChannel();
                ByteBuffer buf = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
                // a mapped buffer has no accessible backing array, so copy its content
                byteArray = new byte[buf.remaining()];
                buf.get(byteArray);
            }
            finally
            {
                raf.close();
                if (!tempFile.delete())
                    tempFile.deleteOnExit();
            }
            try
            {
                pdfDocument.setByteArray(byteArray, 0, byteArray.length, "");
            }
            catch (PDFException e)
            {
                    e.printStackTrace();
            }
            catch (PDFSecurityException e)
            {
                    e.printStackTrace();
            }
        }
        else
        {
            ByteBuffer buffer = ByteBuffer.wrap(value);
            try
            {
                pdfDocument.setByteArray(value, 0, buffer.array().length, "");
            }
            catch (PDFException e)
            {
                e.printStackTrace();
            }
            catch (PDFSecurityException e)
            {
                e.printStackTrace();
            }
        }

        // If loading failed above, the exceptions are only printed, and the page count comes from
        // whatever the document holds.
        int count = pdfDocument.getNumberOfPages();
        images = new BufferedImage[count];

        int workingon=0;
        boolean doRender = true;
        for (int i=0; i<images.length; i++)
        {
            try
            {
                workingon=i;
                int pagetowrite=i;

                if (doRender)
                {
                    // The size of the first page is used for every page, so mixed page sizes all
                    // get the same zoom.
                    PDimension pageSize = pdfDocument.getPageDimension(0, 0, 1f);
                    // Low quality (0) renders at 70 %. Mid renders at 100 %.
                    double userZoom = 0.7f;
                    if(getPdfThumbnailQuality() == PDF_MID_QUALITY)
                    {
                        userZoom = 1.0;
                    }
                    else if(getPdfThumbnailQuality() >= PDF_ADVANCED_QUALITY) //In oberster Qualität Skalieren wir nach Bildbreite
                    {
                        // Scales the page to the target width, for example nWidth 800 and page
                        // width 600 give about 1.33. The result never goes below 1, and a page
                        // width of 0 gives 1.
                        userZoom = nWidth / ( (pageSize.getWidth() == 0) ? nWidth : pageSize.getWidth() ) ;
                        if(userZoom < 1)
                            userZoom = 1;
                    }
                    // rendering hint type 1, page boundary 2
                    Image image = pdfDocument.getPageImage(i, 1, 2, 0f, (float) userZoom);
                    images[pagetowrite] = (BufferedImage) image;
                }
                else
                {
                    images[pagetowrite] = null;
                }

                // stop rendering when the heap is nearly full
                long lMem = 100 - (Runtime.getRuntime().freeMemory() * 100) / Runtime.getRuntime().totalMemory();
                if (lMem>95)
                { 
                    if (lMem>97)
                        doRender=false;
                    else
                        Runtime.getRuntime().gc();
                }
            }
            catch (Throwable thr)
            {
                new Hinweis("Throwable catched! "+thr).show();
                int size = nWidth;
                // A failed page becomes a blank nWidth x nWidth square. nWidth must be above 0, or
                // this constructor throws.
                images[workingon] = new BufferedImage(size, size, BufferedImage.TYPE_BYTE_BINARY);
            }
        }
        return  images;

    }


    /**
     * Create an thumbnailimage representation of attachment given with the attachment-object.
     *
     * @param   attachment  This BinaryAttachment must not be a part of a persistent object
     * @param   nWidth The expected width (one line = one attachment)
     * @return  An array of images if something could be created
     * @throws IOException if the pdf file can not be read
     */
        public BinaryAttachmentThumbnail createAttachmentThumbnail(BinaryAttachment attachment, int nWidth)
            throws IOException
    {
        BinaryAttachmentThumbnail           thumbnail    = null;
        // The attachment must have a UID, or this throws NullPointerException.
        String                              attachmentUID = attachment.getUID().toString();

        if(attachment.getType() == BinaryAttachment.TYPE_PDF)
        {
            byte[]                          value       = attachment.getValue();
            ArrayList<BufferedImage>        imageList   = new ArrayList<>();

            // Uses the fixed column count of 1, which renderPDF ignores anyway.
            BufferedImage[]                 images      = renderPDF(value, nWidth, 1); //ICEPDF

            for(int i = 0; i < images.length; i++)
                imageList.add(images[i]);

            thumbnail = new BinaryAttachmentThumbnail();
            thumbnail.setAttachmentUID(attachmentUID);
            thumbnail.setImageList(imageList);
        }
        else if(attachment.getType() == BinaryAttachment.TYPE_IMAGE)
        {
            ArrayList<byte[]>           values      = attachment.getValues();
            ArrayList<BufferedImage>    imageList   = new ArrayList<BufferedImage>();

            Iterator<byte[]>            valueIterator = values.iterator();
            while(valueIterator.hasNext())
            {
                byte[]          value   = valueIterator.next();
                // ImageIO.read returns null for unknown formats, so the list can contain null
                // entries.
                BufferedImage   image   = ImageIO.read(new ByteArrayInputStream(value));
                imageList.add(image);

            }
            thumbnail = new BinaryAttachmentThumbnail();
            thumbnail.setAttachmentUID(attachmentUID);
            thumbnail.setImageList(imageList);
        }
        // null for attachment types other than PDF and image.
        return thumbnail;
    }

    /**
     * scale the thumbnail-images to the given size
     *
     * @param   thumbnail   The thumbnail of the attachment
     * @param   nWidth The expected width (one line = one attachment)
     * @param   nColumnCount the count of columns
     * @return  An array of images if something could be created
     */
    public Image[] getScaledAttachmentImages(BinaryAttachmentThumbnail thumbnail, int nWidth, int nColumnCount)
    {
        ArrayList<BufferedImage>    sourceImageList = thumbnail.getImageList();
        Image[] scaledImages = new Image[sourceImageList.size()];

        for(int i = 0; i < sourceImageList.size(); i++)
        {
            BufferedImage sourceImage   = sourceImageList.get(i);

            // Height keeps the aspect ratio and is divided by the column count. Example: nWidth
            // 600, source 1200x1600, 2 columns gives 300x400. A null image, a zero width or a zero
            // column count throws.
            int nHeader 	  = (nWidth * sourceImage.getHeight()) / sourceImage.getWidth();
                nHeader /= nColumnCount;

            scaledImages[i] = sourceImage.getScaledInstance(nWidth / nColumnCount, nHeader, Image.SCALE_SMOOTH);
        }
        return scaledImages;
    }


    /**
     * Store the quality globally to handle this from everywhere inside this JVM
     * All existing thumbnail objects will not receive this value at this moment
     *
     * @param qualityThumbnail this one will be stored globally per JRE
     */
    public void setPdfThumbnailQuality(int qualityThumbnail)
    {
        // Static, so it applies to every user of this JVM. It is also written back to the
        // properties so it survives a restart.
        AttachmentUtilities.qualityThumbnail = qualityThumbnail;
        EXSOSystemFunctions.setProperty("PDF_QUALITY_THUMBNAIL", String.valueOf(qualityThumbnail));
    }

    /**
     * Get the current rendering quality factor
     *
     * @return the settings factor
     */
    public int getPdfThumbnailQuality()
    {
        return qualityThumbnail;
    }

    /**
     * Store the quality globally to handle this from everywhere inside this JVM
     * All existing thumbnail objects will not receive this value at this moment
     *
     * @param qualityPreview this one will be stored globally per JRE
     */
    public void setPdfPreviewQuality(int qualityPreview)
    {
        // Same as the thumbnail setter. None of the rendering methods here read this value.
        AttachmentUtilities.qualityPreview = qualityPreview;
        EXSOSystemFunctions.setProperty("PDF_QUALITY_PREVIEW", String.valueOf(qualityPreview));
    }

    /**
     * Get the current preview quality
     *
     * @return the quality setting factor
     */
    public int getPdfPreviewQuality()
    {
        return qualityPreview;
    }

    /**
     * Create an image representation of a pdf file given as byte array. All pages do create an entry in the resturning
     * list.
     *
     * @param   value   The byte-array with the pdf-pages
     * @param   nWidth The expected width (one line = one attachment)
     * @return  An array of images if something could be created
     * @throws IOException if the pdf file can not be read
     * @see #renderPDF(byte[], int, int) 
     */
    public BufferedImage[] renderPDFRaw(byte[] value, int nWidth)
            throws IOException
    {
        BufferedImage[] images = null;
        Document pdfDocument = new Document();

        ByteBuffer buffer = ByteBuffer.wrap(value);
        try {
            pdfDocument.setByteArray(value, 0, buffer.array().length, "");
        } catch (PDFException e) {
            e.printStackTrace();
        } catch (PDFSecurityException e) {
            e.printStackTrace();
        }
        int count = pdfDocument.getNumberOfPages();
        images = new BufferedImage[count];

        int workingon=0;
        boolean doRender = true;
        for (int i=0; i<images.length; i++)
        {
            try
            {
                workingon=i;
                int pagetowrite=i;

                PDimension pageSize = pdfDocument.getPageDimension(0, 0, 1f);
                double userZoom = 0.7f;
                // Uses the thumbnail quality, like renderPDF, but has no low-memory stop and no
                // temp-file path.
                if(getPdfThumbnailQuality() == PDF_MID_QUALITY)
                {
                    userZoom = 1.0;
                }
                else if(getPdfThumbnailQuality() >= PDF_ADVANCED_QUALITY) //In oberster Qualität Skalieren wir nach Bildbreite
                {
                    // Same width fit as renderPDF: target width / first-page width, but at least
                    // 1.
                    userZoom = nWidth / ( (pageSize.getWidth() == 0) ? nWidth : pageSize.getWidth() ) ;
                    if(userZoom < 1)
                        userZoom = 1;
                }

                // rendering hint type 1, page boundary 2
                Image image = pdfDocument.getPageImage(i, 1, 2, 0f, (float)userZoom);
                images[pagetowrite] = (BufferedImage) image;
            }
            catch (Throwable thr)
            {
                new Hinweis("Throwable catched! "+thr).show();
                int size = nWidth;
                images[workingon] = new BufferedImage(size, size, BufferedImage.TYPE_BYTE_BINARY);
            }
        }
        return  images;
    }

    /**
     * Render the given PDF using the pdfbox library to render the pdfpage
     *
     * @param pdfDocument A valid pdf document
     * @return the created images list in arraylist - entries are null for pages that could not be rendered
     */
    public ArrayList<BufferedImage> renderPDFwithPDFBox(PDDocument pdfDocument)
    {
        ArrayList<BufferedImage> imageList    = new ArrayList<BufferedImage>();
        int                      dpi          = 180;

        //Choose the resolution from the thumbnail quality
        switch(getPdfThumbnailQuality())
        {
            case 0: dpi = 120; break;
            case 1: dpi = 180; break;
            case 2: dpi = 240; break;
            case 3: dpi = 300; break;
        }

        List<PDPage>             pdPages      = pdfDocument.getDocumentCatalog().getAllPages();
        int                      page         = 0;

        for (PDPage pdPage : pdPages)
        {
            page++;
            BufferedImage bim = null;
            try
            {
                bim = pdPage.convertToImage(BufferedImage.TYPE_INT_RGB, dpi);
            }
            catch (IOException ex)
            {
                new ErrorHandler(ex).show();
            }
            // A page that failed to render adds null, so list positions still match page numbers.
            imageList.add(bim);
        }
        return imageList;
    }
}
