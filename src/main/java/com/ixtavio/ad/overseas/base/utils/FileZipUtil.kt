/*
 * Extracts zip archives into a directory on disk. The File overload derives a sibling directory
 * from the archive's name and hands both paths to the path overload. That overload opens the
 * archive with ZipFile to confirm it lists at least one entry. It then streams the entries through
 * ZipInputStream and writes each one under the destination. Any failure after the destination is
 * created deletes that directory and is rethrown as an IOException whose message depends on the
 * cause.
 */
package com.ixtavio.ad.overseas.base.utils

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.EOFException
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipException
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream

/**
 * 文件解压工具类.
 */
object FileZipUtil {

    /**
     * 解压文件.
     */
    fun unzip(zipFile: File) {
        // A missing file returns silently here, while the path overload throws for a missing or
        // empty file.
        if (!zipFile.exists()) {
            return
        }

        val destDirectory = getUnzipDir(zipFile)
        unzip(zipFile.absolutePath, destDirectory)
    }

    /**
     * 获取对应的解压路径.
     *
     * @param zipFile 需要解压的文件
     *
     * @return 对应的解压路径
     */
    fun getUnzipDir(zipFile: File): String {
        return zipFile.parentFile?.run {
            // Only the text before the first dot is kept, so /data/a.b.zip maps to the directory
            // /data/a.
            absolutePath + File.separator + zipFile.name.let {
                if (it.contains(".")) {
                    it.split(".")[0]
                } else {
                    it
                }
            }
        } ?: ""
    }

    /**
     * 解压文件.
     *
     * @param zipFilePath 需要解压的zip文件路径
     * @param destDirectory 解压目录
     */
    fun unzip(zipFilePath: String, destDirectory: String) {
        val input = File(zipFilePath)

        // This is thrown before the try block, so it is not wrapped again and no directory is
        // created or deleted.
        if (!input.exists() || input.length() <= 0) {
            throw IOException("Invalid zip file: $zipFilePath")
        }

        // 创建目标目录
        File(destDirectory).apply {
            mkdirs()
        }

        try {
            // 首先尝试完整性检查
            ZipFile(input).use { zip ->
                // 快速遍历所有条目以检查完整性
                val entries = zip.entries().toList()
                // 空ZIP文件通常意味着损坏
                if(entries.isEmpty())
                {
                    // This is thrown inside the try, so it is caught below and rethrown as an
                    // IOException with the "Invalid zip format" prefix.
                    throw ZipException("Empty or invalid zip file")
                }
            }

            // 完整性检查通过，进行解压
            ZipInputStream(BufferedInputStream(input.inputStream(), 8192)).use { zin ->
                var zipEntry = try {
                    zin.nextEntry
                } catch (e: Exception) {
                    throw IOException("Failed to read zip entry", e)
                }
                while (zipEntry != null) {
                    val filePath = destDirectory + File.separator + zipEntry.name
                    // 防止条目路径越出解压目录
                    val destCanonical = File(destDirectory).canonicalPath + File.separator
                    // Canonical paths resolve ".." segments, so an entry named ../x under /d
                    // resolves outside /d/ and stops extraction. The trailing separator keeps a
                    // sibling directory such as /d2 from matching /d.
                    if (!File(filePath).canonicalPath.startsWith(destCanonical)) {
                        throw ZipException("Entry is outside of the target dir: ${zipEntry.name}")
                    }
                    // Parent directories are created first because a file entry can appear before
                    // its directory entry, or with none at all.
                    File(filePath).parentFile?.mkdirs()

                    if (zipEntry.isDirectory) {
                        val dir = File(filePath)
                        dir.mkdirs()
                    } else {
                        // copyTo reads only the current entry's data until that entry ends, and
                        // the output is closed before the next entry is read.
                        BufferedOutputStream(
                            FileOutputStream(filePath),
                            8192
                        ).use { output ->
                            // 确保读取所有字节
                            zin.copyTo(output)
                        }
                    }

                    zin.closeEntry()
                    zipEntry = try {
                        zin.nextEntry
                    } catch (e: Exception) {
                        throw IOException("Failed to read zip entry", e)
                    }
                }
            }

        } catch (e: Exception) {
            // 清理已创建的部分文件
            File(destDirectory).deleteRecursively()

            // By now the whole destination directory has been deleted, including anything it held
            // before this call. ZipException is tested first, and an IOException raised while
            // reading an entry falls to the last branch and is wrapped again.
            when (e) {
                is ZipException -> throw IOException("Invalid zip format: ${e.message}", e)
                is EOFException -> throw IOException("Zip file truncated or corrupted", e)
                else -> throw IOException("Unzip failed: ${e.message}", e)
            }
        }
    }
}
