/*
 * File and path helpers: slicing of '/'-separated paths, text reading and writing, recursive
 * deletion through a rename, copies from files and assets, zipping, MD5 hashing, video duration
 * and free-space checks. Streams are closed through IoUtils.safeClose. Directories are made
 * through DirUtils.ensureDir, and digests become hex through DirUtils.bytesToHex. Most methods
 * report failure as false, null or 0 instead of throwing; readToString, writeLines and copyFile
 * declare IOException. Nothing is held between calls except the fixed bufferSize.
 */
package com.lm.components.utils;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class FileUtils {
  /**
   * Copy buffer length for copyFileFromAssets and copyFileSilently; copyFile and copyAssetDir use
   * 1024 bytes instead.
   */
  private static int bufferSize = 8192;

  // get file name like: /a/b/c.xxx -> c.xxx
  public static String getFileName(String path){
    // Only '/' separates segments: "/a/b/" gives an empty name, and a null path throws
    // NullPointerException.
    int pos = path.lastIndexOf("/");
    if(pos < 0) {
      return path;
    } else {
      return path.substring(pos+1, path.length());
    }
  }

  /**
   * A path without '/' or ending with '/' is returned unchanged,
   * a path like /fx gives /, and a/fa/o gives a/fa.
   * @return the parent directory
   */
  public static String getParentDirPath(String path) {
    int len = path.length();
    int j = path.lastIndexOf('/');
    // Checked before the slash tests; charAt(len-1) throws on an empty string, which contains no
    // slash but still reaches this check.
    if(j == -1 || path.charAt(len-1) == '/') {
      return path;
    }

    // Only a rooted path whose single slash is the first char keeps the trailing '/', so "/fx"
    // gives "/" instead of an empty string; "a/fa/o" takes the first branch and gives "a/fa".
    if(j != path.indexOf('/') || path.charAt(0) != '/'){
      return path.substring(0,j);
    }
    return path.substring(0, j+1);
  }

  public static String readToString(InputStream is) throws IOException {
    return readToString(is, false);
  }

  /**
   * Lines are rejoined with '\n', so "\r\n" input loses its '\r' and the result always ends with
   * '\n' unless empty.
   */
  public static String readToString(InputStream is, boolean close) throws IOException {
    String readStr = "";
    String line ;
    StringBuilder sb = new StringBuilder();
    BufferedReader reader = null;
    try {
      // InputStreamReader without a charset decodes with the platform default charset.
      reader = new BufferedReader(new InputStreamReader(is));
      while((line = reader.readLine()) != null) {
        sb.append(line);
        sb.append('\n');
      }
      readStr= sb.toString();
    } finally {
      // The stream is closed only when close is true; otherwise the caller still owns it.
      if(close && reader != null) reader.close();
    }
    return readStr;
  }

  public static void writeLines(String path, String fileName, List<String> lines) throws IOException {
    BufferedOutputStream bos = null;
    try {
      // createFile only makes sure the directory exists; FileOutputStream then creates the file or
      // truncates an existing one.
      File targetFile = createFile(path, fileName);
      if(targetFile == null) throw new Exception("create file failed");
      bos = new BufferedOutputStream(new FileOutputStream(targetFile));
      int size = lines.size();
      for (int i = 0; i < size; i++) {
        // getBytes uses the platform default charset, and each line gets a trailing "\n".
        bos.write(lines.get(i).getBytes());
        bos.write("\n".getBytes());
      }

    } catch (Exception e) {
      // IOExceptions pass through unchanged; anything else, such as the create-file failure above,
      // is wrapped so callers handle a single exception type.
      throw e instanceof IOException ? (IOException) e : new IOException(e);
    } finally {
      IoUtils.safeClose(bos);
    }
  }

  public static List<String> readLines(String path) throws IOException {
    List<String> lines = new ArrayList<>();
    BufferedReader reader = null;
    File file = new File(path);
    // A missing file is not an error: the result is an empty list.
    if(!file.exists()) return lines;
    try {
      reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
      String line;
      while ((line = reader.readLine()) != null) {
        lines.add(line);
      }
      return lines;
    } catch (Exception e) {
    } finally {
      IoUtils.safeClose(reader);
    }
    // Reached only after an exception; lines holds everything read before it.
    return lines;
  }

  public static boolean safeDeleteFileOrDir(String path) {
    // An empty path returns false without touching the disk.
    if (TextUtils.isEmpty(path)) {
      return false;
    }
    File file = new File(path);
    return safeDeleteFileOrDir(file);
  }

  /**
   * Children are deleted before the directory itself because File.delete only removes empty
   * directories.
   */
  public static boolean safeDeleteFileOrDir(File file) {
    if (file.isDirectory()) {
      // listFiles returns null on an I/O error or when the directory cannot be read; the loop is
      // then skipped and only the directory delete is tried.
      File[] files = file.listFiles();
      if (files != null) {
        for (File f : files) {
          // Stops at the first child that cannot be deleted, leaving the remaining siblings and
          // this directory in place.
          if(!safeDeleteFileOrDir(f)) return false;
        }
      }
    }
    return safeDeleteFile(file);
  }

  public static boolean safeDeleteFile(File file) {
    // Starts true, so a null file reports success.
    boolean ret = true;
    boolean calOk = false;
    if (file != null) {
      // Renaming to a unique sibling first frees the original name at once, so a new file can be
      // created there while the delete of the renamed copy runs.
      String newPath = file.getAbsolutePath() + "_rename_to_tmp_when_" + System.currentTimeMillis();
      // For "/x/a.txt" the temporary name is "/x/a.txt_rename_to_tmp_when_" followed by the
      // current millisecond count.
      File newFile = new File(newPath);
      // 如果原文件存在且重命名成功
      if (file.exists() && !newFile.exists() && file.renameTo(newFile)) {
        // The result is that of deleting the renamed copy; if that delete fails, the file stays
        // under the temporary name.
        ret = newFile.delete();
        calOk = true;
      }

      // 原文件不存在或重命名失败时直接删除原文件
      if (!calOk) {
        // Reached when the file is missing, the temporary name is taken or the rename fails;
        // File.delete on a missing file returns false.
        ret = file.delete();
      }

      String.format("delete file %s, result: %b", file.getPath(), ret);
    }
    return ret;
  }

  public static boolean safeDeleteFile(String path) {
    if (TextUtils.isEmpty(path)) {
      return false;
    }
    File file = new File(path);
    return safeDeleteFile(file);
  }

  public static boolean copyFileFromAssets(Context context, String assetsFilePath, String savePath) {
    boolean ret = true;
    InputStream in = null;
    OutputStream out = null;
    try {
      in = context.getResources().getAssets().open(assetsFilePath);
      File dstFile = new File(savePath);
      // FileOutputStream truncates an existing savePath and throws when its parent directory is
      // missing, which makes the method return false.
      out = new FileOutputStream(dstFile);
      byte[] buf = new byte[bufferSize];
      int len = 0;
      while (true) {
        // read returns -1 at end of stream, which ends the loop through the else branch.
        len = in.read(buf);
        if(len > 0) {
          out.write(buf, 0, len);
        } else {
          break;
        }
      }
    } catch (IOException e) {
      ret = false;
    }finally {
      IoUtils.safeClose(in);
      IoUtils.safeClose(out);
    }
    return ret;
  }

  public static boolean zipFiles(String[] fileSrc, String zipDst) {
    try {
      BufferedInputStream origin = null;
      File destinationFolder = new File(zipDst);
      File parent = destinationFolder.getParentFile();
      // getParentFile is null for a bare file name, so the NPE is caught and false returned.
      if (!parent.exists()) {
        // The mkdirs result is not checked; if the directory is still missing, the
        // FileOutputStream below throws and false is returned.
        parent.mkdirs();
      }
      ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
              new FileOutputStream(zipDst)));
      byte[]data = new byte[2048];
      for(int i = 0; i < fileSrc.length; i++) {
        FileInputStream fi = new FileInputStream(fileSrc[i]);
        origin = new BufferedInputStream(fi, 2048);
        // Entries use only the last path segment, so two sources with the same file name give
        // duplicate entry names and the zip fails.
        ZipEntry entry = new ZipEntry(fileSrc[i].substring(fileSrc[i].lastIndexOf("/") + 1));
        // Sources "/a/x.log" and "/b/y.log" become entries "x.log" and "y.log" at the zip root.
        out.putNextEntry(entry);
        int count;
        while ((count = origin.read(data, 0, 2048)) != -1) {
          out.write(data, 0, count);
        }
        origin.close();
      }
      // Closing the ZipOutputStream writes the central directory, so the archive is complete only
      // once this line runs.
      out.close();
      return true;
    } catch(Exception e) {
    }
    return false;
  }

  public static boolean isFileExists(String path) {
    // True for directories as well as for regular files.
    return new File(path).exists();
  }

  /**
   * The first IOException is kept and rethrown only after both streams are closed.
   */
  public static void copyFile(File src, File dst) throws IOException {
    IOException eResult = null;
    InputStream is = null;
    OutputStream os = null;
    try {
      is = new FileInputStream(src);
      // dst is created or truncated, and its parent must already exist.
      os = new FileOutputStream(dst);
      byte[] buf = new byte[1024];
      int len = 0;
      while (true) {
        len = is.read(buf);
        if(len > 0) {
          os.write(buf, 0, len);
        } else {
          break;
        }
      }
    } catch(IOException e) {
      eResult = e;
    } finally {
      IoUtils.safeClose(is);
      IoUtils.safeClose(os);
    }

    if (eResult != null) {
      throw eResult;
    }
  }

  /**
   * Same copy as copyFile, reporting failure as false instead of throwing.
   */
  public static boolean copyFileSilently(File src, File dst) {
    IOException eResult = null;
    InputStream is = null;
    OutputStream os = null;
    try {
      is = new FileInputStream(src);
      os = new FileOutputStream(dst);
      byte[] buf = new byte[bufferSize];
      int len = 0;
      while (true) {
        len = is.read(buf);
        if(len > 0) {
          os.write(buf, 0, len);
        } else {
          break;
        }
      }
    } catch(IOException e) {
      eResult = e;
    } finally {
      IoUtils.safeClose(is);
      IoUtils.safeClose(os);
    }
    // True only when no IOException occurred while opening, reading or writing.
    return eResult == null;
  }
  
  /**
   * Only the directory is created; the returned File may not exist yet.
   */
  public static File createFile(String dirPath, String name) {
    // Null arguments give null, and so does a dirPath that cannot be made a directory.
    if(dirPath == null || name == null) return null;

    //create dir if not exists
    if (!DirUtils.ensureDir(dirPath, false)) {
      return null;
    }
    //create file
    String path = dirPath + "/" + name;
    // dirPath "/data/app" and name "a.txt" give "/data/app/a.txt"; a trailing '/' on dirPath
    // doubles the separator, which java.io.File normalizes away.
    return new File(path);
  }

  
  public static String getFileExtension(String file){
    if (!TextUtils.isEmpty(file)) {
      // "a.tar.gz" gives "gz", and ".bashrc" gives "bashrc" because a dot at index 0 passes the
      // check.
      int dot = file.lastIndexOf('.');
      // A trailing dot, as in "a.", gives null rather than an empty extension.
      if (0 <= dot && dot < file.length() - 1) {
        return file.substring(dot + 1);
      }
    }
    // No extension.
    return null;
  }
  
  public static String getBaseName(String filePath) {
    // Null and empty input come back unchanged, unlike getFileName, which throws on null; a path
    // without '/' is also returned as is.
    if (!TextUtils.isEmpty(filePath)) {
        int index = filePath.lastIndexOf('/');
        // index is always below length here, so a path ending in '/' gives "".
        if (0 <= index && index < filePath.length()) {
            filePath = filePath.substring(index + 1);
        }
    }
    return filePath;
  }

  public static int getVideoDuration(String filePath){
    int duration=0;
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try {
      // setDataSource throws for a missing or unsupported file; the retriever is then released
      // before 0 is returned.
      retriever.setDataSource(filePath);
    } catch (Exception e) {
      String.format("setDataSource exception %s", e.getMessage());
      releaseQuietly(retriever);
      return duration;
    }
    // The duration key may be absent, which leaves 0.
    String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
    if(time!=null) {
      // Throws NumberFormatException for a non-integer duration string; the value is in
      // milliseconds.
      duration = Integer.parseInt(time);
    }
    releaseQuietly(retriever);

    return duration;
  }

  // release() declares IOException from API 29 on; a failed release leaves nothing to do
  private static void releaseQuietly(MediaMetadataRetriever retriever) {
    try {
      retriever.release();
    } catch (IOException | RuntimeException ignored) {
    }
  }

  public static String getFileMd5(String file){
    String value = null;
    File mFile = new File(file);
    FileInputStream in = null;
    try {
      in = new FileInputStream(mFile);
      // Maps the whole file read-only; mFile.length() is 0 for a missing file, but the
      // FileInputStream has already thrown by then and null is returned.
      MappedByteBuffer byteBuffer = in.getChannel().map(
              FileChannel.MapMode.READ_ONLY, 0, mFile.length());
      // Any failure, including a missing file, is printed and gives null; success gives a
      // 32-character lowercase hex string.
      MessageDigest md5 = MessageDigest.getInstance("MD5");
      md5.update(byteBuffer);
      value = DirUtils.bytesToHex(md5.digest());
    } catch (Exception e) {
      e.printStackTrace();
    }finally{
      if (null != in) {
        try {
          in.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    return value;
  }
  /**
   * get file bytes
   */
  public static byte[] readFileBytes(File file) {
    // A null or missing file gives null.
    if(file == null || !file.exists()) {
      return null;
    }
    byte[] ret = null;
    FileChannel fc = null;
    try {
      RandomAccessFile raf = new RandomAccessFile(file, "r");
      fc = raf.getChannel();
      // The cast limits the file to Integer.MAX_VALUE bytes; the loop reads until the buffer is
      // full or the channel is at its end.
      ByteBuffer bb = ByteBuffer.allocate((int)fc.size());
      // FileChannel.read returns 0 once the buffer is full and -1 at end of file, and either one
      // ends the loop.
      while(fc.read(bb) > 0){
        // no op
      }
      // Returns the whole backing array, which is the full file when every read succeeded.
      ret = bb.array();
    }catch(IOException e){
      e.printStackTrace();
    }finally{
      if(fc != null){
        try {
          fc.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return ret;
  }

  /**
   * 拷贝assets文件到沙盒
   * @param fromAssetPath asset 路径
   * @param toPath 拷贝到沙盒的路径
   */
  public static void copyAssetDir(String fromAssetPath, String toPath) {
    Context context = AppUtils.getApp();
    InputStream in = null;
    OutputStream out = null;
    try{
      // AssetManager.list gives the children of an asset directory; the recursion below walks the
      // tree one level per call, using the context from AppUtils.getApp().
      String[] children = context.getAssets().list(fromAssetPath);
      if(children != null){
        // An asset path with no children is treated as a file; list() also returns an empty array
        // for a missing path, and the open below then throws and is only printed.
        if (children.length <= 0) {  // 如果是一个文件
          File file = new File(toPath);
          // An asset path with no '/' lies at the asset root and gives an empty path.
          String path = fromAssetPath.lastIndexOf("/") < 0 ? "" : fromAssetPath.substring(0, fromAssetPath.lastIndexOf("/"));
          // Directories are built from the asset path under getFilesDir, not from toPath, so
          // toPath's parent must already exist.
          createDirs(path);
          if (!file.exists())
            file.createNewFile();
          in = context.getAssets().open(fromAssetPath);
          out = new FileOutputStream(file);
          byte[] buffer = new byte[1024];
          int read;
          while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
          }
          out.flush();
        } else {  // 如果是一个文件夹
          // The directory at toPath is made with its parents, then each child recurses with '/'
          // and its name appended to both paths, mirroring the asset tree.
          new File(toPath).mkdirs();
          for (String s : children) {
            copyAssetDir(fromAssetPath + "/" + s, toPath + "/" + s);
          }
        }
      }
    }catch(Exception ex){
      ex.printStackTrace();
    }finally{
      try {
        // Only this call's streams are closed: directory calls never open any, and each recursive
        // file call closes its own.
        if(out != null) out.close();
        if(in != null) in.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * 批量创建文件夹
   */
  private static void createDirs(String dirs){
    // Each segment is created with mkdir one level at a time, so the path is rebuilt from the root
    // of getFilesDir.
    String[]dirStr = dirs.split("/");
    dirs = AppUtils.getApp().getFilesDir().toString();
    File file = null;
    for(String dir : dirStr) {
      // For "a/b" the loop makes <filesDir>/a and then <filesDir>/a/b; an empty string splits into
      // one empty segment and only revisits <filesDir>/, which exists.
      dirs += "/" + dir;
      file = new File(dirs);
      if(!file.exists()){
        file.mkdir();
      }
    }
  }

  /**
   * 是否有足够空间
   */
  public static boolean hasEnoughSpace(int needSize){
    try{
      // Measures primary external storage, not internal storage; any exception, such as one from
      // an unavailable volume, gives false.
      StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
      long blockSize;
      long availBlocks;
      // API 18 added the Long variants; the older int getters are used only below it.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
        availBlocks = stat.getAvailableBlocks();
        blockSize = stat.getBlockSize();
        // needSize is in megabytes; 1024L makes the product a long, so needSize 3000 gives
        // 3145728000 bytes without int overflow.
        if (availBlocks * blockSize > needSize * 1024L * 1024){
          // The free space must be strictly greater than needSize megabytes; exactly equal space
          // returns false.
          return true;
        }
      }else{
        availBlocks = stat.getAvailableBlocksLong();
        blockSize = stat.getBlockSizeLong();
        if (availBlocks * blockSize > needSize * 1024L * 1024){
          return true;
        }
      }
    }catch(Exception ex){
      ex.printStackTrace();
    }
    return false;
  }

}
