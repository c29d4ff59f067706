/*
 * Decides whether an attachment is excluded from linking to a knowledge base, judging by its size
 * and extension. The limits start at 5 MB and pdf/txt/json. On the first call they are replaced by
 * the maximum size and extension list of the file_upload attachment panel on form
 * gai_repo_upload_files, with the defaults restored if that read fails. An attachment is kept only
 * when both size and type are present, the size is within the limit and the type is in the set.
 */
package kd.fi.fgptas.business.audit;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.AttachmentPanelAp;

/**
 * 附件大小、类型限制
 */
public class BasicExcludeAttachment implements IExcludeAttachment {
    
    private static final String ATT_SIZE = "size";
    private static final String ATT_TYPE = "type";
    private static final Log log = LogFactory.getLog(FGPTASAuditHelper.class);
    /**
     * 5 × 1024 × 1024 = 5,242,880 bytes.
     */
    private long maxSize = 5 * 1024 * 1024L;
    private Set<String> types = new HashSet<>(Arrays.asList("pdf", "txt", "json"));
    /**
     * init is set before the metadata is read, so the read happens at most once per instance, even
     * when it fails.
     */
    private boolean init = false;
    

    @Override
    public boolean exclude(Map<String, Object> attachInfo) {
        if (!this.init) {
            // 获取gai_repo_upload_files文件控件配置的大小和类型
            try {
                this.init = true;
                String id = MetadataDao.getIdByNumber("gai_repo_upload_files", MetaCategory.Form);
                FormMetadata formMeta = (FormMetadata) MetadataDao.readRuntimeMeta(id, MetaCategory.Form);
                List<ControlAp<?>> items = formMeta.getItems();
                Optional<ControlAp<?>> fileUpload = items.stream().filter(item -> item.getKey().equals("file_upload")).findFirst();
                if (fileUpload.isPresent() && fileUpload.get() instanceof AttachmentPanelAp) {
                    AttachmentPanelAp uploadAp = (AttachmentPanelAp) fileUpload.get();
                    String extendName = uploadAp.getExtendName();
                    if (StringUtils.isNotBlank(extendName)) {
                        // Splits a comma list while ignoring spaces around the commas, so " pdf ,
                        // docx" becomes ["pdf", "docx"]. A blank list keeps the default types
                        // while the size still comes from the panel.
                        this.types = new HashSet<>(Arrays.asList(extendName.trim().split("\\s*,\\s*")));
                    }
                    // The panel value is treated as megabytes, so 10 gives 10,485,760 bytes;
                    // casting to long before multiplying keeps large values from overflowing int.
                    this.maxSize = ((long) uploadAp.getMaxAtmSize()) * 1024 * 1024;
                }
            } catch (Exception e) {
                log.error("获取gai_repo_upload_files的附件限制异常，使用默认限制。", e);
                this.maxSize = 5 * 1024 * 1024L;
                this.types = new HashSet<>(Arrays.asList("pdf", "txt", "json"));
            }
        }
        
        // A missing size or type excludes the attachment. Types are compared case-sensitively
        // against the set.
        Long size = (Long) attachInfo.get(ATT_SIZE);
        String type = (String) attachInfo.get(ATT_TYPE);
        if (size != null && size <= this.maxSize && type != null && types.contains(type)) {
            return false;
        }
        log.error(String.format("文件不能关联知识库，大小：%s，最大支持：%s；文件类型：%s，支持类型:%s", 
                    (size != null ? size + "" : size), 
                    this.maxSize, 
                    (type != null ? type + "" : type), 
                    this.types));
        return true;
    }

}
