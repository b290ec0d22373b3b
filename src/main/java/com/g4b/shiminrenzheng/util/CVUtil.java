/*
 * OpenCV helpers for finding an ID card in a photo and straightening it. detectFace finds a face
 * with a cascade classifier loaded from a file. cutIdcard takes a face rectangle, picks the card's
 * outline from Canny edge contours around it, simplifies it to four corners and orders them.
 * perspectiveImg then warps another image so those corners fill its frame. adjImg (grayscale
 * smoothing, thresholding, erosion) and avgLight (gray-world white balance) are separate
 * preprocessing steps that need three-channel BGR input.
 */
package com.g4b.shiminrenzheng.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.opencv.android.OpenCVLoader;
import org.opencv.calib3d.Calib3d;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.MatOfRect;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.CascadeClassifier;

public class CVUtil {
    static {
        // Loads the native OpenCV library; a failure is ignored
        if (!OpenCVLoader.initDebug()) {
        }
    }

    /**
     * Works on a clone of mat and only finds faces from 120x120 to 250x250 px, with scale step 1.1
     * and 4 required neighbours; returns the first detection, or null if there is none.
     */
    public static Rect detectFace(Mat mat, String filePath) {
        Mat image = mat.clone();
        CascadeClassifier faceDetector = new CascadeClassifier(
                filePath);
        MatOfRect faceDetections = new MatOfRect();
        Size minSize = new Size(120, 120);
        Size maxSize = new Size(250, 250);
        faceDetector.detectMultiScale(image, faceDetections, 1.1f, 4, 0, minSize, maxSize);
        // Draw a bounding box around the first face.
        Rect rect_Crop = null;
        Rect[] rects = faceDetections.toArray();
        for (int i = 0; i < rects.length; i++) {
            // The loop stops after index 0, so only the first rectangle is kept and outlined, and
            // only on the clone.
            if (i > 0) break;
            rect_Crop = rects[i];
            Imgproc.rectangle(image, new Point(rect_Crop.x, rect_Crop.y), new Point(rect_Crop.x + rect_Crop.width, rect_Crop.y + rect_Crop.height), new Scalar(0, 255, 0));
        }
        if (rect_Crop == null) {
            faceDetections.release();
        }
        return rect_Crop;
    }

    /**
     * Converts to gray and runs three pyrDown/pyrUp rounds; each round halves then restores the
     * size, which blurs away fine noise before thresholding.
     */
    public static Mat adjImg(Mat img) {
        Mat backup = img.clone();
        Mat gray = new Mat();
        Imgproc.cvtColor(backup, gray, Imgproc.COLOR_BGR2GRAY);
        Mat dst = new Mat();
        Imgproc.pyrDown(gray, dst);
        Imgproc.pyrUp(dst, dst);
        Imgproc.pyrDown(dst, dst);
        Imgproc.pyrUp(dst, dst);
        Imgproc.pyrDown(dst, dst);
        Imgproc.pyrUp(dst, dst);
        // Gaussian adaptive threshold with a 255-px block and offset 2 gives a binary image; the
        // 15x15 erosion then spreads the dark regions and removes thin white ones.
        Imgproc.adaptiveThreshold(dst, dst, 255, Imgproc.ADAPTIVE_THRESH_GAUSSIAN_C, Imgproc.THRESH_BINARY, 255, 2);
        Mat element = Imgproc.getStructuringElement(Imgproc.CV_SHAPE_RECT, new Size(15, 15));
        Imgproc.erode(dst, dst, element);
        return dst;
    }

    /**
     * Gray-world white balance: each channel is scaled by the mean of all three channel means over
     * its own mean, e.g. means B=100, G=120, R=140 give K=360, Kb=1.2, Kg=1.0, Kr≈0.857; a channel
     * whose mean is zero gets an infinite gain.
     */
    public static Mat avgLight(Mat mat){
        List<Mat> channels = new ArrayList<>();
        Core.split(mat,channels);
        Mat imageBlueChannel = channels.get(0);
        Mat imageGreenChannel = channels.get(1);
        Mat imageRedChannel = channels.get(2);
        double imageBlueChannelAvg = 0;
        double imageGreenChannelAvg = 0;
        double imageRedChannelAvg = 0;
        //求各通道的平均值
        imageBlueChannelAvg = Core.mean(imageBlueChannel).val[0];
        imageGreenChannelAvg = Core.mean(imageGreenChannel).val[0];
        imageRedChannelAvg = Core.mean(imageRedChannel).val[0];
        //求出图像的谰值，受噪声影响 可以考虑 使用中值计算该值
        double K = (imageRedChannelAvg + imageGreenChannelAvg + imageBlueChannelAvg);
        //计算出白平衡后的各通道的增益
        double Kb = K / (3.0 * imageBlueChannelAvg);
        double Kg = K / (3.0 * imageGreenChannelAvg);
        double Kr = K / (3.0 * imageRedChannelAvg);
        //三通道分量处理
        Core.addWeighted(imageBlueChannel, Kb, imageBlueChannel, 0, 0, imageBlueChannel);
        Core.addWeighted(imageGreenChannel, Kg, imageGreenChannel, 0, 0, imageGreenChannel);
        Core.addWeighted(imageRedChannel, Kr, imageRedChannel, 0, 0, imageRedChannel);
        Mat rs = new Mat();
        Core.merge(channels,rs);
        return rs;
    }

    /**
     * Finds the card's four corners in src and draws them onto src, then returns result warped so
     * those corners fill its frame; the corners are measured in src, so result is expected to
     * share its coordinate frame; returns null when no usable quadrilateral is found.
     */
    public static Mat cutIdcard(Mat src,Rect face,Mat result) {
        Mat mat = null;

        try {
            Mat src_gray = src.clone();
            //提取边缘
            Mat edges = new Mat();
            Imgproc.Canny(src_gray, edges, 256, 3);
            // Two dilations with the default 3x3 kernel close gaps in the edges, so the card
            // border forms one external contour.
            Imgproc.dilate(edges, edges, new Mat(), new Point(-1, -1), 2, 1, new Scalar(255, 255, 255));
            List<MatOfPoint> contours = new ArrayList<MatOfPoint>();
            Imgproc.findContours(edges, contours, new Mat(), Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_SIMPLE);

            // Keeps contours whose bounding box holds all four corners of the face rectangle, i.e.
            // boxes that fully enclose the face.
            List<Integer> containFace = new ArrayList<>();
            for (int i = 0; i < contours.size(); i++) {
                Rect outRect = Imgproc.boundingRect(contours.get(i));
                if (outRect.contains(new Point(face.x, face.y))
                        && outRect.contains(new Point(face.x+face.width, face.y+face.height))
                        && outRect.contains(new Point(face.x+face.width, face.y))
                        && outRect.contains(new Point(face.x, face.y+face.height))){
                    containFace.add(i);
                }
            }
            int idcardBoxIndex = -1;
            double area = Double.MAX_VALUE;
            for (Integer i : containFace){
                double areaByPoint = Imgproc.contourArea(contours.get(i));
                Rect rect = Imgproc.boundingRect(contours.get(i));
                double areaByRect = rect.width * rect.height;
                // Skips contours that fill their bounding box poorly: for a 400x250 box (100000),
                // an area of 85000 differs by 15000 and is kept, while 75000 differs by 25000 and
                // is skipped.
                if (Math.abs(areaByPoint - areaByRect)>=0.2*areaByRect){
                    continue;
                }
                // Of the remaining candidates, the one with the smallest area wins, which is the
                // tightest near-rectangular outline around the face.
                if (areaByPoint<area){
                    area = areaByPoint;
                    idcardBoxIndex = i;
                }
            }
            // Falls back to the largest contour overall; with no contours at all, get(0) throws,
            // the catch below prints it and null is returned.
            if ( idcardBoxIndex == -1){
                double maxArea = Imgproc.contourArea(contours.get(0));
                idcardBoxIndex = 0;
                for (int i = 1; i< contours.size();i++){
                    double areaa = Imgproc.contourArea(contours.get(i));
                    if (areaa > maxArea) {
                        maxArea = areaa;
                        idcardBoxIndex = i;
                    }
                }
            }
            MatOfPoint matOfPoint = contours.get(idcardBoxIndex);
            MatOfPoint2f sidePoints = new MatOfPoint2f(matOfPoint.toArray());
            MatOfPoint2f polygonPoint = new MatOfPoint2f();
            // The simplification tolerance equals the face height in px, so it grows with the
            // photo's scale; anything other than exactly four vertices yields null.
            Imgproc.approxPolyDP(sidePoints, polygonPoint, face.height, true);
            List<Point> points = polygonPoint.toList();
            if (points.size() != 4){
                return null;
            }
            double Dp0p1 = distantBetween2Point(points.get(0),points.get(1));
            double Dp1p2 = distantBetween2Point(points.get(1),points.get(2));
            double Dp2p3 = distantBetween2Point(points.get(2),points.get(3));
            double Dp3p4 = distantBetween2Point(points.get(3),points.get(0));
            // face.height/2 is integer division, e.g. 101 gives 50; each pair of opposite sides
            // must differ in length by less than that.
            boolean oppositeSidesMatch = Math.abs(Dp0p1 - Dp2p3)<(face.height/2) && Math.abs(Dp1p2 - Dp3p4)<(face.height/2);
            if (points.size()==4 && oppositeSidesMatch){
                List<Point> objectPointList = new ArrayList<>();
                // After sorting by x, each pair is split by y: the left pair is added top then
                // bottom, the right pair bottom then top, giving top-left, bottom-left,
                // bottom-right, top-right to match the target corners below.
                points = sortByX(points);
                int f = 0;
                int s = 1;
                if (points.get(0).y>points.get(1).y){
                    f=1;
                    s=0;
                }
                objectPointList.add(points.get(f));
                objectPointList.add(points.get(s));
                f = 2;
                s = 3;
                if (points.get(2).y<points.get(3).y){
                    f=3;
                    s=2;
                }
                objectPointList.add(points.get(f));
                objectPointList.add(points.get(s));
                {
                    System.out.println("------------------------------------------------");
                    for (Point p : objectPointList) {
                        System.out.println(p);
                    }
                    System.out.println("------------------------------------------------");
                }
                // Draws the closed outline, with (k+1)%4 joining the last corner back to the
                // first, and the polygon vertices in blue (BGR) directly onto the caller's src.
                for (int k = 0; k < objectPointList.size(); k++) {
                    Imgproc.line(src, objectPointList.get(k), objectPointList.get((k + 1) % 4), new Scalar(255, 00, 0), 3);
                }
                Point p[] = polygonPoint.toArray();
                for (Point pp : p) {
                    Imgproc.circle(src, pp, 5, new Scalar(255, 00, 0), 3);
                }
                // Target corners in the same order as the detected ones, so the card is stretched
                // over the whole of result.
                List<Point> sencePointList = new ArrayList<>();
                sencePointList.add(new Point(0,0));
                sencePointList.add(new Point(0,result.height()));
                sencePointList.add(new Point(result.width(),result.height()));
                sencePointList.add(new Point(result.width(),0));
                mat = perspectiveImg(result, objectPointList, sencePointList);
            }
        }catch (Exception e){
            // Any exception is printed and mat stays null, so failures surface only as a null
            // return.
            e.printStackTrace();
        }
        return mat;
    }
    /**
     * Plain Euclidean distance between the two points.
     */
    public static double distantBetween2Point(Point p1, Point p2){
        return Math.sqrt((p2.y-p1.y)*(p2.y-p1.y) + (p2.x-p1.x)*(p2.x-p1.x));
    }

    /**
     * Estimates a homography with RANSAC (10 px reprojection threshold, 2000 iterations, 0.955
     * confidence); with exactly four point pairs this is a direct fit.
     */
    public static Mat perspectiveImg(Mat originImg, List<Point> objectPointList, List<Point> sencePointList){
        Mat img = originImg.clone();
        MatOfPoint2f pts_objectMat = new MatOfPoint2f();
        pts_objectMat.fromList(objectPointList);
        MatOfPoint2f pts_sceneMat = new MatOfPoint2f();
        pts_sceneMat.fromList(sencePointList);
        Mat outputMask = new Mat();
        Mat Homog = Calib3d.findHomography(pts_objectMat, pts_sceneMat, Calib3d.RANSAC, 10.0, outputMask, 2000, 0.955);

        Mat resultMat = new Mat(new Size(img.cols(), img.rows()), img.type());
        // Warps the clone in place, keeping the input's size and type, so originImg itself is left
        // unchanged.
        Imgproc.warpPerspective(img, img, Homog, resultMat.size());
        pts_objectMat.release();
        pts_sceneMat.release();
        outputMask.release();
        Homog.release();
        return img;

    }

    /**
     * Sorts the given list in place, by ascending x and then ascending y for equal x, and returns
     * that same list.
     */
    public static List sortByX(List<Point> points) {
        Collections.sort(points, new Comparator<Point>() {
            @Override
            public int compare(Point o1, Point o2) {
                return (o1.x > o2.x)?1:((o1.x == o2.x)?((o1.y > o2.y)?1:((o1.y == o2.y)?0:-1)):-1);
            }
        });
        return points;
    }

}
