/*
 * In debug builds, replaces the network body with text from a file or asset before the wrapped
 * parser sees it; in other builds the body passes through unchanged.
 */
package com.taldatec.requester.parser;

import android.text.TextUtils;

import com.taldatec.common.app.AppContext;
import com.taldatec.common.file.FileUtils;
import com.taldatec.common.util.AppConfig;
import com.taldatec.requester.ResponseParser;

public class FileOverrideParser<R> extends TransformParser<String, String, R> {

    private String assetPath;

    public FileOverrideParser(ResponseParser<String, R> parser, String assetFilePath) {
        super(parser);
        assetPath = assetFilePath;
    }

    @Override
    protected String resolveInput(String input) {
        if (AppConfig.DEBUG) {
            String content = null;
            if (!TextUtils.isEmpty(assetPath)) {
                if (assetPath.startsWith("assets://")) {
                    content = FileUtils.readAsset(AppContext.get(),assetPath.replaceFirst("assets://", ""));
                }
                else {
                    content = FileUtils.readText(assetPath);
                }
            }
            return TextUtils.isEmpty(content) ? input : content;
        }
        return input;
    }
}
