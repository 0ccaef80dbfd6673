/*
 * Holds one image record from the client-server protocol: a primary url, an optional local_uri, an
 * optional list of alternative URLs, a resource uri, size and a format type. It moves between
 * components as a Parcelable, writing and reading seven fields in one fixed order. isOpenSystrace
 * and extras are transient and never parceled.
 */
package com.ss.android.image;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bytedance.utils.commonutils.keep.SerializableCompat;

import java.util.List;

import org.json.JSONObject;

/**
 * 客户端服务器协议里定义的图片类
 *
 */
public class Image implements Parcelable, SerializableCompat {
  private static final long serialVersionUID = -840134817432261960L;

  /** 图片的默认格式 */
  public static final int TYPE_DEFAULT = 0;
  /** jpeg图片格式 */
  public static final int TYPE_JPEG = 1;
  /** gif图片格式 */
  public static final int TYPE_GIF = 2;
  /** bmp图片格式 */
  public static final int TYPE_BMP = 3;
  /** png图片格式 */
  public static final int TYPE_PNG = 4;

  /**
   * 图片URL
   */
  public String url;
  /**
   * 本地URI
   */
  public String local_uri;
  /** 图片URL列表 */
  public List<UrlItem> url_list;
  /**
   * 图片资源ID
   */
  public String uri;
  /** 图片高度 */
  public int height;
  /** 图片宽度 */
  public int width;
  /** 图片类型，是{@link #TYPE_DEFAULT}、{@link #TYPE_JPEG}、{@link #TYPE_GIF}、{@link #TYPE_BMP}、{@link #TYPE_PNG}的一种 */
  public int type;
  /**
   * Neither field is written to the Parcel, so an Image rebuilt from one has false and null here.
   */
  public transient boolean isOpenSystrace = false;
  public transient JSONObject extras = null;

  public boolean isGif() {
    return type == TYPE_GIF;
  }

  public boolean isLocal() {
    // An image counts as local whenever local_uri is non-empty, regardless of url.
    return !TextUtils.isEmpty(local_uri);
  }

  public Image() {
  }

  /**
   * For local images: no remote url, uri or URL list, and a size of 0 x 0.
   */
  public Image(String localUri, int type) {
    this.url = null;
    this.local_uri = localUri;
    this.uri = null;
    this.url_list = null;
    this.height = 0;
    this.width = 0;
    this.type = type;
  }

  /**
   * Reads fields in exactly the order writeToParcel writes them; changing one order without the
   * other shifts every later field.
   */
  protected Image(Parcel in) {
    url = in.readString();
    local_uri = in.readString();
    url_list = in.createTypedArrayList(UrlItem.CREATOR);
    uri = in.readString();
    height = in.readInt();
    width = in.readInt();
    type = in.readInt();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(url);
    dest.writeString(local_uri);
    // A null url_list is written as a null marker and read back as null, not as an empty list.
    dest.writeTypedList(url_list);
    dest.writeString(uri);
    dest.writeInt(height);
    dest.writeInt(width);
    dest.writeInt(type);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * One alternative address for an image; only its url is parceled.
   */
  public static class UrlItem implements Parcelable, SerializableCompat {
    private static final long serialVersionUID = -5280086768898673942L;
    /** 图片URL */
    public String url;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(url);
    }

    @Override
    public int describeContents() {
      return 0;
    }

    public static final Creator<UrlItem> CREATOR = new Creator<UrlItem>() {
      public UrlItem createFromParcel(Parcel in) {
        return new UrlItem(in);
      }

      public UrlItem[] newArray(int size) {
        return new UrlItem[size];
      }
    };

    public UrlItem() {

    }

    protected UrlItem(Parcel in) {
      url = in.readString();
    }
  }

  public static final Creator<Image> CREATOR = new Creator<Image>() {
    public Image createFromParcel(Parcel in) {
      return new Image(in);
    }

    public Image[] newArray(int size) {
      return new Image[size];
    }
  };
}
