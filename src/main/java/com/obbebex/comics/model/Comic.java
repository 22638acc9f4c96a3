/*
 * Plain data holder for one comic row; fileSize and thumbnailUrl are not table columns, fileSize
 * being refreshed from disk by updateFileSize.
 */
package com.obbebex.comics.model;

import java.io.File;

public final class Comic {
   public long id;
   public String name;
   public String description;
   public String filename;
   public long fileSize;
   public String thumbnailFileName;
   public long updatedDateMs;
   public boolean favorite;
   public String comicKey;
   public int lastOpenedPage;
   public String thumbnailUrl;

   public final void updateFileSize() {
      File file = new File(this.filename);
      // File.length gives 0 when the file does not exist.
      this.fileSize = file.length();
   }
}
