/*
 * Gathers the edit, record and publish parts of one video draft into a VideoDraftBean, moving
 * their media files from working locations into that draft's own folder, then stores the bean
 * through the draft service and posts a change notice. The constructor either adopts an existing
 * draft or starts a new one with a random id and a new folder; hasExistingDraft then decides
 * whether files are compared with the paths already saved before they are moved. saveDraft runs
 * edit, record, publish and save in that order, because saveEditDraft sets videoPath and saveDraft
 * copies it into the publish part. Files move by rename, and a failed rename keeps the old path.
 */
package cn.com.garmetra.service.record.store.draft;

import cn.com.garmetra.lib.base.action.on.OnDraftMsgChangeAction;
import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.lib.base.bean.record.draft.EditBgmDraftBean;
import cn.com.garmetra.lib.base.bean.record.draft.EditDraftBean;
import cn.com.garmetra.lib.base.bean.record.draft.EditRawDraftBean;
import cn.com.garmetra.lib.base.bean.record.draft.PublishDraftBean;
import cn.com.garmetra.lib.base.bean.record.draft.RecordDraftBean;
import cn.com.garmetra.lib.base.bean.record.draft.VideoDraftBean;
import cn.com.garmetra.lib.base.service.listener.IDraftService;
import cn.com.garmetra.service.record.R;
import cn.com.garmetra.service.record.util.RecordFiles;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sina.sngrape.core.service.registry.ServiceRegistry;
import com.sina.sngrape.router.Navigator;
import com.sn.lib.utils.FileUtils;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DraftHelper {

	public static ChangeQuickRedirect patchRedirect;

	public static String logTag = "DraftHelper";

	/**
	 * Folder of this draft; it stays null when the bean's draftDir string is empty.
	 */
	private File draftDir;

	/**
	 * True only when the constructor got a bean; it selects the compare-then-move branches below.
	 */
	private boolean hasExistingDraft;

	private VideoDraftBean draftBean;

	private IDraftService draftService = Navigator.getInstance().getService(IDraftService.class);

	/**
	 * Playable video chosen by saveEditDraft, the mixed video or otherwise the raw one; null until
	 * that method has taken one of its branches.
	 */
	private String videoPath;

	public DraftHelper(VideoDraftBean draftBean) {
		this.draftBean = draftBean;
		// Read before the null case below replaces the bean, so a new draft reports false.
		hasExistingDraft = this.draftBean != null;
		if (this.draftBean == null) {
			this.draftBean = new VideoDraftBean();
			this.draftBean.id = UUID.randomUUID().toString();
			// A new draft gets a fresh folder from RecordFiles, so its files never mix with
			// another draft's.
			this.draftBean.draftDir = RecordFiles.getDraftFile().getAbsolutePath();
		}
		if (!StringUtils.isEmpty(this.draftBean.draftDir)) {
			draftDir = new File(this.draftBean.draftDir);
		}
	}

	/**
	 * 保存编辑、录制和发布部分的草稿并存储
	 */
	public VideoDraftBean saveDraft(EditDraftBean editSourceBean, boolean moveRecordFiles,
									RecordDraftBean recordSourceBean, boolean movePublishFiles,
									PublishDraftBean publishDraftBean) {
		PatchProxyResult patch = PatchProxy.proxy(new Object[]{editSourceBean,
				new Byte(moveRecordFiles ? (byte) 1 : (byte) 0), recordSourceBean,
				new Byte(movePublishFiles ? (byte) 1 : (byte) 0), publishDraftBean}, this, patchRedirect, false,
				3749, new Class[]{EditDraftBean.class, boolean.class, RecordDraftBean
				.class, boolean.class, PublishDraftBean.class}, VideoDraftBean.class);
		if (patch.isSupported) {
			return (VideoDraftBean) patch.result;
		}
		// The edit part must go first: it sets videoPath and the music fields that the later steps
		// use.
		saveEditDraft(editSourceBean);
		// Record data is optional; without it the bean keeps whatever record part it already had.
		if (recordSourceBean != null) {
			saveRecordDraft(moveRecordFiles, editSourceBean, recordSourceBean);
		}
		// publishDraftBean must not be null here. If the edit bean was null or of another type,
		// videoPath keeps its earlier value, null on the first call.
		publishDraftBean.videoPath = videoPath;
		savePublishDraft(movePublishFiles, publishDraftBean);
		return saveAndNotify();
	}

	public VideoDraftBean saveAndNotify() {
		PatchProxyResult patch = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3750,
				new Class[0], VideoDraftBean.class);
		if (patch.isSupported) {
			return (VideoDraftBean) patch.result;
		}
		// The bean is saved before the notice is built, so getDraftMsgChangeBean, which reads the
		// latest draft, already sees it.
		draftService.saveDraft(draftBean);
		ServiceRegistry.getInstance().post(new OnDraftMsgChangeAction("", draftService.getDraftMsgChangeBean()));
		return draftBean;
	}


	public void saveRecordDraft(boolean moveRecordFiles, EditDraftBean
			editSourceBean, RecordDraftBean recordSourceBean) {
		if (PatchProxy.proxy(new Object[]{new Byte(moveRecordFiles ? (byte) 1 : (byte) 0), editSourceBean,
				recordSourceBean}, this, patchRedirect, false, 3751,
				new Class[]{boolean.class, EditDraftBean.class, RecordDraftBean.class},
				void.class).isSupported) {
			return;
		}
		if (editSourceBean != null) {
			// Music choices made while editing override the ones recorded, so the record part
			// matches the edited video.
			recordSourceBean.musicId = editSourceBean.musicId;
			recordSourceBean.musicPath = editSourceBean.bgmPath;
			recordSourceBean.musicCoverUrl = editSourceBean.musicCoverUrl;
			recordSourceBean.musicName = editSourceBean.musicName;
		}
		//把录制素材从工作目录移到草稿目录
		if (moveRecordFiles) {
			File work = RecordFiles.getSourceVideoDir();
			File record = RecordFiles.getSourceVideoDirIn(draftDir);
			// An existing draft with segments already in its folder has them removed first, so the
			// renamed work folder replaces them.
			if (hasExistingDraft && !RecordFiles.isEmptyDir(record)) {
				FileUtils.deleteFile(record);
			}
			// The whole work folder is renamed into the draft folder in one step instead of file
			// by file.
			boolean isSuccess = work.renameTo(record);
			LogUtils.debug(logTag, new Object[]{"saveRecordDraft isSuccess:" + isSuccess});
			//Path 保存
			List<String> temp = new ArrayList<>();
			// Segment paths are rewritten to point inside the renamed folder. If the rename fails,
			// they keep pointing into the work folder. mTempVideoList must not be null here.
			if (isSuccess) {
				// Example: with a draft folder named d1, the segment "/x/work/seg1.mp4" becomes
				// "/x/draftDir/d1/seg1.mp4".
				for (String path : recordSourceBean.mTempVideoList) {
					temp.add(toDraftPath(path));
				}
				recordSourceBean.mTempVideoList = temp;
			}
		}
		// Assigned even when moveRecordFiles is false, keeping the given paths as they are.
		draftBean.recordSourceBean = recordSourceBean;
	}


	public void saveEditDraft(EditDraftBean editSourceBean) {
		if (PatchProxy.proxy(new Object[]{editSourceBean}, this, patchRedirect, false, 3752, new Class[]{EditDraftBean.class}, Void.TYPE).isSupported) {
			return;
		}
		// Only these two edit types are handled; a null or other bean changes nothing, including
		// videoPath.
		if (editSourceBean instanceof EditBgmDraftBean) {
			EditBgmDraftBean editBgmDraftBean = (EditBgmDraftBean) editSourceBean;
			// Called before videoEditBgmInfo is replaced, because saveMediaPaths compares with the
			// paths saved earlier.
			saveMediaPaths(editBgmDraftBean);
			draftBean.videoEditBgmInfo = editBgmDraftBean;
			// A draft keeps only one edit kind, so the other is cleared.
			draftBean.videoEditRawInfo = null;
			videoPath = editBgmDraftBean.mixVideoPath;
		} else if (editSourceBean instanceof EditRawDraftBean) {
			EditRawDraftBean editRawDraftBean = (EditRawDraftBean) editSourceBean;
			//Raw
			String path = editRawDraftBean.mVideoRawVoicePath;
			if (!StringUtils.isEmpty(path)) {
				if (hasExistingDraft) {
					String originPath = draftBean != null && draftBean.videoEditRawInfo != null
							? draftBean.videoEditRawInfo.mVideoRawVoicePath : "";
					// A raw voice path equal to the saved one is already in the draft folder and
					// stays; any other path is moved in.
					boolean isModify = !path.equals(originPath);
					if (isModify) {
						File album = RecordFiles.getRawVideoDirIn
								(draftDir);
						FileUtils.createDir(album);
						editRawDraftBean.mVideoRawVoicePath = moveFileTo(path, album);
						LogUtils.debug(logTag, new Object[]{"saveEditRawDraft isModify isSuccess:" + editRawDraftBean.mVideoRawVoicePath});
					}
				} else {
					editRawDraftBean.mVideoRawVoicePath = moveFileTo(path, RecordFiles
							.getRawVideoDirIn(draftDir));
					LogUtils.debug(logTag, new Object[]{"saveEditRawDraft  isSuccess:" + editRawDraftBean
							.mVideoRawVoicePath});
				}
			}
			//mixVideoPath and bgmPath
			saveMediaPaths(editRawDraftBean);
			draftBean.videoEditRawInfo = editRawDraftBean;
			draftBean.videoEditBgmInfo = null;
			// Example: an empty mixVideoPath with raw path "/d/raw/v.mp4" makes videoPath
			// "/d/raw/v.mp4".
			videoPath = StringUtils.isEmpty(editRawDraftBean.mixVideoPath) ?  editRawDraftBean
					.mVideoRawVoicePath : editRawDraftBean.mixVideoPath;
		}
	}

	//把新的或已修改的合成视频和背景音乐文件移到草稿目录
	private void saveMediaPaths(EditDraftBean bean) {
		if (PatchProxy.proxy(new Object[]{bean}, this, patchRedirect, false, 3753, new Class[]{EditDraftBean.class}, Void.TYPE).isSupported) {
			return;
		}
		String mixPath = bean.mixVideoPath;
		String bgmPath = bean.bgmPath;
		if (hasExistingDraft) {
			// Compares with the raw edit part when one is saved, otherwise with the
			// background-music part; both may be null.
			EditDraftBean saveBean = draftBean.videoEditRawInfo == null ? draftBean
					.videoEditBgmInfo : draftBean.videoEditRawInfo;
			//mix
			if (!StringUtils.isEmpty(mixPath)) {
				// Example: saved "/d/mix/a.mp4" and incoming "/d/mix/a.mp4" means no move;
				// incoming "/w/b.mp4" is moved into the mix folder.
				boolean isModify = !mixPath.equals(saveBean != null ? saveBean.mixVideoPath : "");
				if (isModify) {
					File album = RecordFiles.getMixVideoDirIn(draftDir);
					FileUtils.createDir(album);
					bean.mixVideoPath = moveFileTo(mixPath, album);
					LogUtils.debug(logTag, new Object[]{"mixVideoPath isModify isSuccess:" + bean.mixVideoPath});
				}
			}
			//bgm
			if (!StringUtils.isEmpty(bgmPath)) {
				boolean isModify = !bgmPath.equals(saveBean != null ? saveBean.bgmPath : "");
				if (isModify) {
					File album = RecordFiles.getRawBgmDirIn(draftDir);
					FileUtils.createDir(album);
					bean.bgmPath = moveFileTo(bgmPath, album);
					LogUtils.debug(logTag, new Object[]{"bgmPath isModify isSuccess:" + bean.bgmPath});
				}
			}
		} else {
			// In a new draft every non-empty path is moved; unlike the branch above, the target
			// folder is not created first.
			if (!StringUtils.isEmpty(mixPath)) {
				bean.mixVideoPath = moveFileTo(mixPath, RecordFiles.getMixVideoDirIn(draftDir));
				LogUtils.debug(logTag, new Object[]{"mixVideoPath  isSuccess:" + bean.mixVideoPath});
			}
			if (!StringUtils.isEmpty(bgmPath)) {
				bean.bgmPath = moveFileTo(bgmPath, RecordFiles.getRawBgmDirIn(draftDir));
				LogUtils.debug(logTag, new Object[]{"bgmPath  isSuccess:" + bean.bgmPath});
			}
		}
	}

	public void savePublishDraft(boolean movePublishFiles, PublishDraftBean
			publishDraftBean) {
		if (PatchProxy.proxy(new Object[]{new Byte(movePublishFiles ? (byte) 1 : (byte) 0), publishDraftBean},
				this, patchRedirect, false, 3754, new Class[]{boolean.class, PublishDraftBean.class}, void.class)
				.isSupported) {
			return;
		}
		// When movePublishFiles is false the cover path is stored as given, with no move.
		if (movePublishFiles) {
			String coverPath = publishDraftBean.videoCoverPath;
			if (!StringUtils.isEmpty(coverPath)) {
				if (hasExistingDraft) {
					String absPath = draftBean.publishDraftBean == null ? "" : draftBean
							.publishDraftBean.videoCoverPath;
					// Only a cover that differs from the one already saved in this draft is moved.
					boolean isModify = !coverPath.equals(absPath);
					if (isModify) {
						File album = RecordFiles.getVideoCoverDirIn(draftDir);
						FileUtils.createDir(album);
						publishDraftBean.videoCoverPath = moveFileTo(coverPath, album);
						LogUtils.debug(logTag, new Object[]{"videoCoverPath isModify isSuccess:" + publishDraftBean.videoCoverPath});
					}
				} else {
					publishDraftBean.videoCoverPath = moveFileTo(coverPath, RecordFiles.getVideoCoverDirIn(draftDir));
					LogUtils.debug(logTag, new Object[]{"videoCoverPath  isSuccess:" + publishDraftBean.videoCoverPath});
				}
			}
		}
		// Always stored, whether or not the cover was moved.
		draftBean.publishDraftBean = publishDraftBean;
	}

	//把工作目录中的路径换成本草稿目录中的对应路径
	private String toDraftPath(String pathInWork) {
		PatchProxyResult patch = PatchProxy.proxy(new Object[]{pathInWork}, this, patchRedirect, false,
				3755, new Class[]{String.class}, String.class);
		if (patch.isSupported) {
			return (String) patch.result;
		}
		String newStr = "";
		// String.replace swaps every occurrence of "work" in the path, not only the folder part; a
		// path without it is returned unchanged.
		if (pathInWork.contains("work")) {
			newStr = pathInWork.replace("work", "draftDir/" + draftDir.getName());
		} else {
			LogUtils.debug(logTag, new Object[]{"afterReNamePath==pathInWork:" + pathInWork});
			newStr = pathInWork;
		}
		return newStr;
	}

	//把文件移到 dir 中，返回新路径；移动失败时返回原路径
	private String moveFileTo(String editSourceFilePath, File dir) {
		PatchProxyResult patch = PatchProxy.proxy(new Object[]{editSourceFilePath, dir}, this, patchRedirect,
				false, 3756, new Class[]{String.class, File.class}, String.class);
		if (patch.isSupported) {
			return (String) patch.result;
		}
		File work = new File(editSourceFilePath);
		// The file keeps its name and goes directly into dir.
		File record = new File(dir, work.getName());
		boolean isSuccess = work.renameTo(record);
		if (isSuccess) {
			return record.getAbsolutePath();
		} else {
			// The log text comes from a string resource formatted with the source path; the caller
			// then keeps the original path.
			LogUtils.log(AppContext.getInstance().getString(R.string.publish_draftHelper_reName_fail, editSourceFilePath));
			return editSourceFilePath;
		}
	}
}
